/*
 * Drives the client screens of a running host through scripted input lines (key codes, clicks at
 * screen coordinates, typed text) and checks what the host prints back: the screen dump, chat
 * lines, and the character sheet JSON the server saves under the world's bellamod_characters
 * folder. Most tests first run the four-step creator through the CREATE script so that a saved
 * sheet exists. They then open the character, stats, profile, ability-selection, curios,
 * player-view or admin screens on top of it. Some tests change the server's sheet directly and
 * then clear ClientCharacterDataCache, so the next screen fetches the sheet again instead of
 * showing the cached copy. Every test ends with stopServer.
 */
package net.zenmetor.bellamod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import examplehost.Host;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import net.zenmetor.bellamod.client.ClientCharacterDataCache;
import net.zenmetor.bellamod.data.AbilityTemplate;
import net.zenmetor.bellamod.data.AbilityTemplateManager;
import net.zenmetor.bellamod.data.CharacterAbility;
import net.zenmetor.bellamod.data.CharacterDataManager;
import net.zenmetor.bellamod.data.PlayerCharacterData;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 10-15: opening the sheet, the character creator, profile, stats and ability requests, curios, viewing others. */
class PlayerScreensTest {

    /**
     * The world is created inside this per-test temporary directory, so saved sheets and config
     * files written by one test never reach another.
     */
    @TempDir
    Path dir;

    /** Creator step 1 (name Anna, age 30), step 2 (Drow, Assassin 3 pts, Darkvision 2 pts). */
    private static final String GENERAL_AND_RACE = "key 67\nclick 310 150\ntype Anna\nclick 310 186\ntype 30\nclick 620 445\n"
            + "click 400 160\nclick 315 222\nclick 315 267\nclick 620 436";
    /** Then step 3 (Alchemy to level 2, Axe level 1), step 4 Confirm: 35 - 5 - 5 - 2 = 23 points left. */
    private static final String CREATE = GENERAL_AND_RACE + "\nclick 400 192\nclick 400 192\nclick 400 252\nclick 620 436\nclick 620 436";
    /**
     * Opens the inventory and clicks its Stats tab; while no character exists, this opens the
     * creator instead.
     */
    private static final String STATS_TAB = "inventory\nclick 548 175";
    /**
     * Clicks the Select Ability button on the stats tab, so it only works after STATS_TAB has run.
     */
    private static final String SELECT_ABILITY = "click 620 160";

    /** Each test plays under a name of its own: the client caches outlive a world within the JVM. */
    private Host start(String name) {
        // The world always sits at dir/world; the name is passed on as the host's --name option.
        return Host.start(dir.resolve("world"), "--name", name);
    }

    /**
     * Runs each newline-separated line in order and joins everything the host prints, so a final
     * "screen" dump can be searched together with earlier chat lines such as "[chat] Character
     * created".
     */
    private static String run(Host h, String lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines.split("\n")) out.append(h.run(line));
        return out.toString();
    }

    /**
     * Reads the sheet the server wrote to disk rather than the in-memory copy, so a check here
     * also proves the change was saved; the file name is the UUID from m_20148_ plus ".json".
     */
    private static JsonObject sheet(Host h) throws IOException {
        Path file = h.world().resolve("bellamod_characters/" + h.player().m_20148_() + ".json");
        return JsonParser.parseString(Files.readString(file)).getAsJsonObject();
    }

    /**
     * Returns the first entry in the abilities array whose templateId matches, or null when none
     * does, so chaining .get on a missing ability fails with a NullPointerException.
     */
    private static JsonObject ability(JsonObject sheet, String templateId) {
        for (var a : sheet.getAsJsonArray("abilities")) {
            if (a.getAsJsonObject().get("templateId").getAsString().equals(templateId)) return a.getAsJsonObject();
        }
        return null;
    }

    /**
     * Gives the server's own copy of this player's sheet, looked up by UUID; the tests that edit
     * it clear the client cache before opening a screen.
     */
    private static PlayerCharacterData serverSheet(Host h) {
        return CharacterDataManager.getInstance().getOrCreateData(h.player().m_20148_());
    }

    @Test
    void keyCAndInventoryTabsOpenTheCreatorFirstThenTheCharacterScreen() {
        Host h = start("Kai");
        // Before any character exists, key C (code 67) opens the creator rather than the character
        // screen.
        assertTrue(run(h, "key 67\nscreen").contains("screen net.zenmetor.bellamod.client.gui.screens.CharacterCreatorScreen"));
        h.run("esc");
        String inv = run(h, "inventory\nscreen");
        assertTrue(inv.contains("tooltip=\"Inventory\"") && inv.contains("tooltip=\"Profile\"") && inv.contains("tooltip=\"Stats\""), inv);
        // The Stats tab likewise falls back to the creator while there is no sheet.
        assertTrue(run(h, STATS_TAB + "\nscreen").contains("CharacterCreatorScreen"));

        assertTrue(run(h, CREATE).contains("[chat] Character created"));
        String profile = run(h, "key 67\nscreen");
        assertTrue(profile.contains("screen net.zenmetor.bellamod.client.gui.screens.TabbedCharacterScreen"), profile);
        assertTrue(profile.contains("text \"Anna\"") && profile.contains("tooltip=\"Edit profile\""), profile);
        // Points available: 23 is what CREATE leaves: 35 - 3 - 2 - 5 - 2.
        String stats = run(h, "esc\n" + STATS_TAB + "\nscreen");
        assertTrue(stats.contains("Points available: 23") && stats.contains("tooltip=\"Select Ability\""), stats);
        // The Inventory tab leads back from the character screen to the vanilla inventory screen.
        assertTrue(run(h, "click 570 130\nscreen").contains("screen net.minecraft.client.gui.screens.inventory.InventoryScreen"));
        h.stopServer();
    }

    @Test
    void creatorChecksEachStepAndConfirmSavesTheCharacter() throws IOException {
        Host h = start("Lea");
        // Next on step 1 is refused one field at a time: the name is checked first, then the age.
        assertTrue(run(h, "key 67\nclick 620 445\nscreen").contains("Enter a name"));
        assertTrue(run(h, "click 310 150\ntype Anna\nclick 620 445\nscreen").contains("Enter an age"));
        // The hidden Appearance box lies over Next: Next must still take the click.
        assertTrue(run(h, "click 310 186\ntype 30\nclick 620 445\nscreen").contains("Step 2 of 4"));
        assertTrue(run(h, "click 620 436\nscreen").contains("Choose a race"));
        // Assassin costs 3 and Darkvision 2, so 35 - 3 - 2 = 30 points remain after the race step.
        assertTrue(run(h, "click 400 160\nclick 315 222\nclick 315 267\nscreen").contains("Remaining points: 30"));
        // A click below the list frame, where hidden rows lie, selects nothing.
        String abilities = run(h, "click 620 436\nclick 400 192\nclick 400 192\nclick 400 252\nclick 400 440\nscreen");
        // Two clicks take Alchemy to level 2 for 5 points and one click adds Axe level 1 for 2: 30
        // - 5 - 2 = 23.
        assertTrue(abilities.contains("Level 2 Alchemy") && abilities.contains("Remaining points: 23"), abilities);
        String confirm = run(h, "click 620 436\nscreen");
        // Total cost adds race picks and abilities: 3 + 2 + 5 + 2 = 12, the same as 35 - 23.
        assertTrue(confirm.contains("Race: Drow") && confirm.contains("Total cost: 12"), confirm);
        assertTrue(run(h, "click 620 436").contains("[chat] Character created"));

        // The saved JSON holds lower-case ids for race, specialization and attribute, not the
        // display names shown on the confirm step.
        JsonObject s = sheet(h);
        assertEquals("Anna", s.get("characterName").getAsString());
        assertEquals(30, s.get("age").getAsInt());
        assertEquals("drow", s.get("raceId").getAsString());
        assertEquals("assassin", s.get("raceSpecialization").getAsString());
        assertTrue(s.getAsJsonArray("selectedAttributeIds").toString().contains("darkvision"));
        assertEquals(23, s.get("availableSkillPoints").getAsInt());
        assertEquals(2, ability(s, "craft_alchemy").get("level").getAsInt());
        assertEquals(5, ability(s, "craft_alchemy").get("cost").getAsInt());
        assertEquals(1, ability(s, "offensive_axe").get("level").getAsInt());
        h.stopServer();
    }

    @Test
    void creatorTextBoxKeepsTheCursorOnTheLineAfterANewline() {
        Host h = start("Ivo");
        // Enter at the end, Home, then Home twice on the second line, then Up and End on the first.
        String box = run(h, "key 67\nclick 310 295\ntype ab\nkey 257\nkey 268\ntype cd\nkey 268\nkey 268\ntype X\n"
                + "key 265\nkey 269\ntype Y\nscreen");
        // After Enter the cursor starts line two, and Home there stays on that line, so "cd" and
        // then "X" go after the newline. Up then End moves to the end of "ab", where "Y" goes,
        // giving "abY\nXcd".
        assertTrue(box.contains("MultilineEditBox \"Description\" @300,290 360x54 value=\"abY\\nXcd\""), box);
        h.stopServer();
    }

    @Test
    void creatorBudgetComesFromTheServerConfigAndRefusesWhatItCannotPay() throws IOException {
        // The config is written before the host starts, so the creator's budget is 6 instead of
        // the default 35.
        Path config = dir.resolve("world/serverconfig/bellamod-server.toml");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "[\"Character Creation\"]\ninitialSkillPoints = 6\n");
        Host h = start("Mia");
        String step3 = run(h, GENERAL_AND_RACE + "\nclick 400 192\nscreen");
        // From 6 points, the race picks (3 + 2) leave 1, which cannot pay for the Alchemy click,
        // so the step shows the refusal and the remaining count stays 1.
        assertTrue(step3.contains("Available points: 6") && step3.contains("Remaining points: 1"), step3);
        assertTrue(step3.contains("Not enough points"), step3);
        // Next then Confirm saves the sheet with the 1 unspent point and no abilities.
        run(h, "click 620 436\nclick 620 436");
        JsonObject s = sheet(h);
        assertEquals(1, s.get("availableSkillPoints").getAsInt());
        assertEquals(0, s.getAsJsonArray("abilities").size());
        h.stopServer();
    }

    @Test
    void statBreakdownOnHoverListsWhatTheTotalCounts() {
        Host h = start("Uma");
        // Operator level 3 lets the player open /adminpanel on their own sheet, so one sheet can
        // be checked in both panels.
        h.run("op Uma 3");
        // Drow (agility 12) with Assassin (+2) and without Darkvision (+1, not chosen): 14.
        run(h, GENERAL_AND_RACE.replace("\nclick 315 267", "") + "\nclick 620 436\nclick 620 436");
        // The same hover spot is read on the stats tab and on the admin panel; "esc" closes the
        // inventory first. Both must show the Assassin line and the total of 14, and neither may
        // list the unchosen Darkvision.
        for (String panel : new String[] {STATS_TAB, "esc\n/adminpanel Uma"}) {
            String tip = run(h, panel + "\nscreen 475 200");
            assertTrue(tip.contains("Assassin (Specializations): +2 |   |   Total: 14") && !tip.contains("Darkvision"), tip);
        }
        h.stopServer();
    }

    @Test
    void profileEditAndSaveUpdateTheOwnSheet() throws IOException {
        Host h = start("Noa");
        run(h, CREATE);
        // Opens the inventory, then the Profile tab, then presses Edit; the same spot acts as Save
        // once editing.
        String edit = run(h, "inventory\nclick 520 175\nclick 620 160\nscreen");
        assertTrue(edit.contains("tooltip=\"Save\"") && edit.contains("widget EditBox \"Last Name\""), edit);
        // Types a last name and saves; the shown name joins first and last name, and the button
        // turns back into Edit.
        String saved = run(h, "click 340 240\ntype Smith\nclick 620 160\nscreen");
        assertTrue(saved.contains("text \"Anna Smith\"") && saved.contains("tooltip=\"Edit profile\""), saved);
        JsonObject s = sheet(h);
        assertEquals("Smith", s.get("characterLastname").getAsString());
        // Saving the profile leaves the race and attributes chosen in the creator as they were.
        assertEquals("drow", s.get("raceId").getAsString());
        JsonArray attributes = s.getAsJsonArray("selectedAttributeIds");
        assertTrue(attributes.toString().contains("darkvision"), attributes.toString());
        h.stopServer();
    }

    @Test
    void adminProfileEditKeepsTypedTextWhenASpecializationIsClicked() throws IOException {
        Host h = start("Abe");
        // Level 3 makes /adminpanel available on the player's own sheet.
        h.run("op Abe 3");
        run(h, CREATE);
        // Profile, Edit, Last Name typed, then Assassin (scrolled into view) unticked before Save.
        run(h, "/adminpanel Abe\nclick 597 133\nclick 622 160\nclick 400 240\ntype Smith\nscroll 400 300 -30\n"
                + "click 400 362\nclick 622 160");
        JsonObject s = sheet(h);
        assertEquals("Smith", s.get("characterLastname").getAsString());
        // Unticking Assassin saves the specialization as an empty string, and the last name typed
        // before that click is still saved.
        assertEquals("", s.get("raceSpecialization").getAsString());
        h.stopServer();
    }

    @Test
    void statsTabListsAnAbilityWithACustomNameAndNoTemplate() {
        Host h = start("Bea");
        run(h, CREATE);
        // An ability given nothing but a custom name has no template to take a name from, so the
        // stats tab has to show the custom name itself.
        CharacterAbility custom = new CharacterAbility();
        custom.setCustomName("Old Family Trade");
        serverSheet(h).addAbility(custom);
        // Clearing the cache makes the stats tab fetch the sheet that now holds the added ability.
        ClientCharacterDataCache.clear();
        assertTrue(run(h, STATS_TAB + "\nscreen").contains("Old Family Trade"));
        h.stopServer();
    }

    @Test
    void abilityRequestsTakeTheCostAndLevelFourWaitsForApproval() throws IOException {
        Host h = start("Oli");
        run(h, CREATE);
        String list = run(h, STATS_TAB + "\n" + SELECT_ABILITY + "\nscreen");
        assertTrue(list.contains("screen net.zenmetor.bellamod.client.gui.screens.AbilitySelectionScreen"), list);
        // Alteration level 1 (2 points), then Alchemy 2 -> 3 (4 points), then 3 -> 4 (5 points, pending)
        assertTrue(run(h, "click 400 221\nscreen").contains("Points available: 21"));
        // 21 - 4 - 5 = 12: the level-four request is paid for at once, though it stays pending.
        run(h, SELECT_ABILITY + "\nclick 400 201\n" + SELECT_ABILITY + "\nclick 400 201");
        JsonObject s = sheet(h);
        assertEquals(12, s.get("availableSkillPoints").getAsInt());
        assertEquals("APPROVED", ability(s, "magic_alteration").get("status").getAsString());
        assertEquals(4, ability(s, "craft_alchemy").get("level").getAsInt());
        assertEquals("PENDING", ability(s, "craft_alchemy").get("status").getAsString());

        // While Alchemy is pending, its row is marked and a new request for it is refused.
        String again = run(h, SELECT_ABILITY + "\nclick 400 201\nscreen");
        assertTrue(again.contains("Alchemy§r Pending") && again.contains("This ability is already pending approval"), again);
        // A request for a different ability is refused too while one is pending, and the points
        // stay at 12.
        assertTrue(run(h, "click 400 221\nscreen").contains("You can only have one pending ability request at a time"));
        assertEquals(12, sheet(h).get("availableSkillPoints").getAsInt());
        h.stopServer();
    }

    @Test
    void aClickBelowTheAbilityListRequestsNoHiddenRow() {
        Host h = start("Vic");
        run(h, CREATE);
        // The click at 400,380 lies below the visible rows: the screen stays open and the sheet
        // keeps only CREATE's two abilities.
        assertTrue(run(h, STATS_TAB + "\n" + SELECT_ABILITY + "\nclick 400 380\nscreen").contains("AbilitySelectionScreen"));
        assertEquals(2, serverSheet(h).getAbilities().size());
        h.stopServer();
    }

    @Test
    void abilityRequestsAreRefusedWithoutPointsAndOnCooldown() throws IOException {
        Host h = start("Pia");
        run(h, CREATE);
        UUID me = h.player().m_20148_();
        // Server-side changes reach the client as a fresh client would get them: its cache empty, the sheet requested.
        serverSheet(h).setAvailableSkillPoints(1);
        ClientCharacterDataCache.clear();
        // Alteration costs 2, so with 1 point the refusal names both numbers.
        assertTrue(run(h, STATS_TAB + "\n" + SELECT_ABILITY + "\nclick 400 221\nscreen").contains("Not enough points: needs 2, you have 1"));

        // Alteration open to this player only: a request waits for approval and starts a 30-day cooldown.
        AbilityTemplate alteration = AbilityTemplateManager.getInstance().get("magic_alteration");
        // Whitelist mode with this player's UUID added opens the template to them alone.
        alteration.setWhitelistMode(true);
        alteration.addToWhitelist(me);
        serverSheet(h).setAvailableSkillPoints(10);
        ClientCharacterDataCache.clear();
        run(h, "esc\nesc\n" + STATS_TAB + "\n" + SELECT_ABILITY + "\nclick 400 221");
        JsonObject s = sheet(h);
        assertEquals("PENDING", ability(s, "magic_alteration").get("status").getAsString());
        // 10 - 2 = 8: the pending request is paid for up front.
        assertEquals(8, s.get("availableSkillPoints").getAsInt());
        assertTrue(s.getAsJsonObject("abilityApplicationCooldowns").has("magic_alteration"));

        // An admin removes the request (the cooldown stays): asking again is refused until it ends.
        PlayerCharacterData data = serverSheet(h);
        // Removal goes by the ability's own id, so the entry is first found by its templateId.
        data.removeAbility(data.getAbilities().stream().filter(a -> a.getTemplateId().equals("magic_alteration")).findFirst().get().getId());
        ClientCharacterDataCache.clear();
        String refused = run(h, "esc\nesc\n" + STATS_TAB + "\n" + SELECT_ABILITY + "\nclick 400 221\nscreen");
        assertTrue(refused.contains("This ability is on cooldown until"), refused);
        // The refused request leaves no pending ability on the server.
        assertFalse(serverSheet(h).hasAnyPendingAbility());
        h.stopServer();
    }

    @Test
    void curiosSubTabShowsTheEquippedItem() {
        Host h = start("Ria");
        run(h, CREATE);
        // Holds a koga coin whose lore line names the helm slot, then equips it into helm slot 0.
        assertTrue(h.run("hold bellamod:koga 1 {display:{Lore:['\"[slot helm]\"']}}").contains("holding"));
        assertTrue(h.run("equip helm 0").contains("equipped 1 bellamod:koga in helm #0"));
        String curios = run(h, "inventory\nclick 520 175\nclick 440 132\nscreen");
        // Profile tab, then the Curios sub-tab: its title is yellow (#FFFF55), the equipped coin
        // is drawn, and the empty bracelet slot shows its placeholder texture.
        assertTrue(curios.contains("text \"Curios\" @426,128 #FFFF55"), curios);
        assertTrue(curios.contains("item \"bellamod:koga x1\" @362,180"), curios);
        assertTrue(curios.contains("empty_bracelet_slot.png"), curios);
        h.stopServer();
    }

    @Test
    void rightClickingAnotherPlayerShowsTheirSheetReadOnlyAndAnAdminGetsThePanel() {
        Host h = start("Sam");
        run(h, CREATE);
        // A second player, Bob, joins the same server without having run the creator.
        h.run("login Bob");
        // Interacting with Bob as a non-operator opens the read-only view, which has no Edit
        // profile button.
        String view = run(h, "interact Bob\nscreen");
        assertTrue(view.contains("screen net.zenmetor.bellamod.client.gui.screens.PlayerViewScreen"), view);
        assertTrue(view.contains("Character of Bob") && !view.contains("Edit profile"), view);
        // After viewing Bob, key C opens the player's own sheet, not the creator.
        String own = run(h, "esc\nkey 67\nscreen");
        assertTrue(own.contains("TabbedCharacterScreen") && own.contains("text \"Anna\""), own);

        h.run("esc");
        // Once the viewer is an operator at level 3, the same interaction opens the admin panel
        // for Bob instead.
        h.run("op Sam 3");
        String admin = run(h, "interact Bob\nscreen");
        assertTrue(admin.contains("screen net.zenmetor.bellamod.client.gui.screens.AdminPanelScreen")
                && admin.contains("Admin Panel: Bob"), admin);
        h.stopServer();
    }
}
