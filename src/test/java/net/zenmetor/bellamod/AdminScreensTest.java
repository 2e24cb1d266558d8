/*
 * Drives the admin screens end to end through a scripted Host. Each test starts a fresh world with
 * a given op level and feeds it login, command, click, type, key and scroll lines. It then checks
 * the joined output, the players' sheets in CharacterDataManager, the template managers and the
 * JSON files written under data/bellamod. Clicks are screen positions, so moving a widget breaks
 * every test that clicks it. Bob starts with 0 points, and each PLUS adds one; paid abilities
 * charge or refund points by level, and the tests trace those sums.
 */
package net.zenmetor.bellamod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import examplehost.Host;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import net.zenmetor.bellamod.config.ServerConfig;
import net.zenmetor.bellamod.data.AbilityStatus;
import net.zenmetor.bellamod.data.AbilityTemplateManager;
import net.zenmetor.bellamod.data.CharacterAbility;
import net.zenmetor.bellamod.data.CharacterDataManager;
import net.zenmetor.bellamod.data.PlayerCharacterData;
import net.zenmetor.bellamod.data.RaceTemplateManager;
import net.zenmetor.bellamod.data.RaceType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 16-23: the admin screens, run by an op-3 player on Bob (and by an op-2 player, who is refused). */
class AdminScreensTest {

    /**
     * JUnit gives each test its own new directory, so worlds never carry over between tests.
     */
    @TempDir
    Path dir;
    /**
     * Set by start, and the helpers below read it, so each test must call start first.
     */
    private Host host;

    // Bob's admin panel: +, select ability; the ability selection rows (Cost/Free) and the stats rows (OK/No/X).
    private static final String PLUS = "click 578 161", SELECT = "click 620 160";
    /**
     * The tests also click 565 248, a third Cost row 20 pixels below COST_ROW2.
     */
    private static final String FREE_ROW1 = "click 620 208", COST_ROW1 = "click 565 208", COST_ROW2 = "click 565 228";

    /**
     * Joins the output of every line in order, so a check sees everything the script printed, not
     * only the last command's output.
     */
    private String run(String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) out.append(host.run(line));
        return out.toString();
    }

    private Host start(String... options) {
        host = Host.start(dir.resolve("world"), options);
        return host;
    }

    /**
     * Reads the server-side sheet directly, bypassing the network, through the UUID the host gave
     * that player name.
     */
    private PlayerCharacterData sheet(String name) {
        return CharacterDataManager.getInstance().getData(host.server().uuidFor(name));
    }

    /**
     * Returns null when the player lacks the ability, which the tests use to check removal.
     */
    private CharacterAbility ability(String name, String templateId) {
        return sheet(name).getAbilities().stream().filter(a -> a.getTemplateId().equals(templateId)).findFirst().orElse(null);
    }

    private JsonObject json(Path file) throws IOException {
        return JsonParser.parseString(Files.readString(file)).getAsJsonObject();
    }

    /**
     * Template files sit in data/bellamod under the world folder's parent, one JSON per id, and
     * the tests read and edit them directly.
     */
    private Path serverData(String folder, String id) {
        return host.world().getParent().resolve("data/bellamod/" + folder + "/" + id + ".json");
    }

    @Test
    void basePanelButtonsOpenTheirScreens() {
        start("--op", "3");
        // Each pair is a button's y position in the base panel's column at x 480 and the screen
        // that button must open.
        String[][] buttons = {{"140", "AdminAbilityListScreen"}, {"170", "CustomAbilityCreationScreen"},
                {"200", "AdminPlayerListScreen"}, {"230", "PendingAbilitiesScreen"}, {"260", "AdminRaceListScreen"},
                {"290", "RaceCreationScreen"}, {"320", "ServerConfigScreen"}};
        assertTrue(run("/adminpanel", "screen").contains("screens.BaseAdminPanelScreen"));
        for (String[] b : buttons) {
            // Reopens the base panel for each button, because every button click leaves it.
            String out = run("/adminpanel", "click 480 " + b[0], "screen");
            // The trailing newline makes the screen name match as a whole name.
            assertTrue(out.contains("screens." + b[1] + "\n"), b[1] + ": " + out);
        }
    }

    @Test
    void playersListOpensTheChosenPlayersAdminPanel() {
        start("--op", "3");
        // Logging Bob in puts him on the list next to Dev.
        String list = run("login Bob", "/adminpanel", "click 480 200", "screen");
        assertTrue(list.contains("● Bob") && list.contains("● Dev"), list);
        assertTrue(run("click 400 205", "screen").contains("Admin Panel: Bob"));
    }

    @Test
    void adminStatsChangeBobAndThePanelStaysOpen() {
        start("--op", "3");
        // Three PLUS give 3 points. The free row-1 pick (Alchemy) is approved at once and costs
        // nothing. The paid row-2 pick (Alteration) stays pending and costs 2, leaving 1.
        run("login Bob", "/adminpanel Bob", PLUS, PLUS, PLUS, SELECT, FREE_ROW1, SELECT, COST_ROW2);
        assertEquals(AbilityStatus.APPROVED, ability("Bob", "craft_alchemy").getStatus());
        assertEquals(AbilityStatus.PENDING, ability("Bob", "magic_alteration").getStatus());
        assertEquals(1, sheet("Bob").getAvailableSkillPoints());
        // One stats click removes Alchemy and the other approves Alteration, and the panel must
        // still show Bob afterwards.
        String out = run("click 590 310", "click 610 280", "screen");
        assertTrue(out.contains("Admin Panel: Bob") && out.contains("• Alteration") && !out.contains("• Alchemy"), out);
        assertNull(ability("Bob", "craft_alchemy"));
        assertEquals(AbilityStatus.APPROVED, ability("Bob", "magic_alteration").getStatus());
        // After these clicks the points are 0, so the paid row-3 pick (Astronomy) must be refused
        // and add nothing.
        run("click 600 161", SELECT, "click 565 248");
        assertEquals(0, sheet("Bob").getAvailableSkillPoints());
        assertNull(ability("Bob", "science_astronomy"), "a paid ability needs the points");
        assertTrue(run("screen").contains("Points available: 0"));
    }

    @Test
    void paidUpgradesTakeAndRefundOnlyTheDifference() {
        start("--op", "3");
        run("login Bob", "/adminpanel Bob");
        // Ten PLUS runs give Bob 10 points.
        for (int i = 0; i < 10; i++) run(PLUS);
        run(SELECT, COST_ROW1, "click 590 280", SELECT, COST_ROW1, "click 610 280");
        // 10 minus 2 for level 1 is 8, minus 3 for level 2 is 5, and the rejection returns exactly
        // those 3, back to 8.
        assertEquals(8, sheet("Bob").getAvailableSkillPoints(), "level 2 took 3 and its rejection gives back 3");
        run(SELECT, COST_ROW1, "click 590 280", SELECT, COST_ROW1);
        // From 8, level 2 again takes 3, leaving 5. Level 3 then takes only the difference: 2 + 3
        // + 4 = 9 less the 5 already paid, which is 4, leaving 1.
        assertEquals(1, sheet("Bob").getAvailableSkillPoints(), "level 3 costs 2 + 3 + 4 less the 5 paid");
    }

    @Test
    void aClickBelowTheGiveAbilityListGivesNothing() {
        start("--op", "3");
        // The y 367 click falls below the selection list's last row, so the screen must stay open
        // and no ability may be given.
        assertTrue(run("login Bob", "/adminpanel Bob", SELECT, "click 620 367", "screen").contains("AdminAbilitySelectionScreen"));
        assertTrue(sheet("Bob").getAbilities().isEmpty());
    }

    @Test
    void pendingAbilitiesApprovedOrRejectedPerRowAndAll() {
        start("--op", "3");
        // Four points pay for two pending picks, Alchemy and Alteration, at 2 each, leaving 0.
        run("login Bob", "/adminpanel Bob", PLUS, PLUS, PLUS, PLUS, SELECT, COST_ROW1, SELECT, COST_ROW2);
        String out = run("/adminpanel", "click 480 230", "screen");
        assertTrue(out.contains("Pending: 2") && out.contains("Alteration (Level 1)"), out);
        // Approves the first row and rejects the second; the rejection refunds Alteration's 2,
        // which gives the 2 points checked below.
        out = run("click 680 175", "click 705 175", "screen");
        assertTrue(out.contains("PendingAbilitiesScreen"), out);
        assertEquals(AbilityStatus.APPROVED, ability("Bob", "craft_alchemy").getStatus());
        assertEquals(AbilityStatus.REJECTED, ability("Bob", "magic_alteration").getStatus());
        assertEquals(2, sheet("Bob").getAvailableSkillPoints());
        // The 2 refunded points buy a paid Astronomy pick, which the approve-all button then
        // approves.
        run("esc", "/adminpanel Bob", SELECT, "click 565 248", "/adminpanel", "click 480 230", "click 290 429");
        assertEquals(AbilityStatus.APPROVED, ability("Bob", "science_astronomy").getStatus());
    }

    @Test
    void customAbilityKeepsItsWhitelistThroughAnEdit() throws IOException {
        start("--op", "3");
        UUID bob = host.server().uuidFor("Bob");
        // Creates a Fire Bolt template, saved as fire-bolt, and adds Bob through the whitelist
        // picker before saving.
        run("login Bob", "/adminpanel", "click 480 170", "click 480 123", "type Fire Bolt",
                "click 668 96", "click 400 210", "click 580 177", "click 644 382", "click 668 450");
        Path file = serverData("ability_templates", "fire-bolt");
        assertEquals("[\"" + bob + "\"]", json(file).get("whitelist").toString());
        // Reopens the template from the ability list, filtered by "bolt", and opens its whitelist.
        // The whitelist must show Bob and the mode text "Everyone except these players".
        String whitelist = run("click 480 140", "click 480 159", "type bolt", "click 640 180", "click 668 96", "screen");
        assertTrue(whitelist.contains("Mode: Everyone except these players") && whitelist.contains("text \"● Bob (" + bob + ")\" @507"), whitelist);
        // Changing only the strength modifier and saving must keep both the whitelist and its
        // mode, on disk and in AbilityTemplateManager.
        run("esc", "click 300 238", "type 3", "click 668 450");
        JsonObject saved = json(file);
        assertEquals(3, saved.getAsJsonObject("modifiers").get("strength_per_level").getAsInt());
        assertEquals("[\"" + bob + "\"]", saved.get("whitelist").toString());
        assertFalse(saved.get("whitelist_mode").getAsBoolean());
        assertEquals(List.of(bob), AbilityTemplateManager.getInstance().get("fire-bolt").getWhitelist());
        assertFalse(AbilityTemplateManager.getInstance().get("fire-bolt").isWhitelistMode());
    }

    @Test
    void aClickBelowTheScrolledAbilityListOpensNoEdit() {
        start("--op", "3");
        // Scrolls the ability list and clicks below its last row; the list screen must stay open
        // instead of an edit screen.
        String out = run("/adminpanel", "click 480 140", "scroll 480 250 -1", "click 640 392", "screen");
        assertTrue(out.contains("screens.AdminAbilityListScreen\n"), out);
    }

    @Test
    void pendingListShowsARowActionOnceTheServerMadeIt() {
        start("--op", "3");
        run("login Bob", "/adminpanel Bob", PLUS, PLUS, PLUS, PLUS, SELECT, COST_ROW1, SELECT, COST_ROW2,
                "/adminpanel", "click 480 230");
        // After one approval the count drops from 2 to 1 and the approved Alchemy row is gone.
        String out = run("click 680 175", "screen");
        assertTrue(out.contains("Pending: 1") && !out.contains("Alchemy"), out);
    }

    @Test
    void approveAllLeavesTheAdminOnTheBasePanel() {
        start("--op", "3");
        run("login Bob", "/adminpanel Bob", PLUS, PLUS, SELECT, COST_ROW1, "/adminpanel", "click 480 230");
        // Approve all ends on the base admin panel.
        String out = run("click 290 429", "screen");
        assertTrue(out.contains("screens.BaseAdminPanelScreen\n"), out);
    }

    @Test
    void editSavesTheChosenWhitelistAndWhatWasTypedBefore() throws IOException {
        start("--op", "3");
        // Creates and saves Frost Ray, then edits it: it types 3 for strength first and only then
        // opens the whitelist to add two players. The typed value must therefore survive the visit
        // to the whitelist screen.
        run("login Bob", "/adminpanel", "click 480 170", "click 480 123", "type Frost Ray", "click 668 450",
                "click 480 140", "click 480 159", "type frost ray", "click 640 180", "click 300 238", "type 3",
                "click 668 96", "click 400 210", "click 400 210", "click 580 177", "click 644 382", "click 668 450");
        JsonObject saved = json(serverData("ability_templates", "frost-ray"));
        // The saved whitelist must list Bob, then Dev, in that order.
        assertEquals("[\"" + host.server().uuidFor("Bob") + "\",\"" + host.server().uuidFor("Dev") + "\"]",
                saved.get("whitelist").toString());
        assertFalse(saved.get("whitelist_mode").getAsBoolean());
        assertEquals(3, saved.getAsJsonObject("modifiers").get("strength_per_level").getAsInt());
    }

    @Test
    void importReadsNewFilesAndRefundsDeletedAbilities() throws IOException {
        start("--op", "3");
        // Two points pay for a paid Alchemy pick, leaving 0.
        run("login Bob", "/adminpanel Bob", PLUS, PLUS, SELECT, COST_ROW1);
        assertEquals(0, sheet("Bob").getAvailableSkillPoints());
        // Deletes Alchemy's file and writes a new ice_lance file straight to disk, outside the
        // game.
        Files.delete(serverData("ability_templates", "craft_alchemy"));
        Files.writeString(serverData("ability_templates", "ice_lance"), "{\"id\":\"ice_lance\",\"name\":\"Ice Lance\","
                + "\"type\":\"offensive\",\"modifiers\":{\"strength_per_level\":0,\"agility_per_level\":0,"
                + "\"intelligence_per_level\":2},\"cost\":{\"base\":3,\"per_level\":1}}");
        // The import button on the selection screen rereads the folder, and the chat line reports
        // how many templates were read and how many errors occurred.
        assertTrue(run(SELECT, "click 470 379").contains("[chat] Imported 46 abilities, 0 errors"));
        assertEquals("Ice Lance", AbilityTemplateManager.getInstance().get("ice_lance").getName());
        assertNull(AbilityTemplateManager.getInstance().get("craft_alchemy"));
        // Dropping a template takes the ability off Bob's sheet and refunds its 2 points.
        assertNull(ability("Bob", "craft_alchemy"));
        assertEquals(2, sheet("Bob").getAvailableSkillPoints());
    }

    @Test
    void raceCreatedOverThreePagesAndEditedKeepsEveryField() throws IOException {
        start("--op", "3");
        // Fills in the name, the sub-race type with high_elf as parent, the description and the
        // two trait texts. It then adds a specialisation costing 2 and a positive attribute with
        // strength bonus 1, and creates the race.
        run("/adminpanel", "click 480 290", "click 480 73", "type Snow Elf", "click 360 145", "click 480 181",
                "click 480 340", "type Cold folk.", "click 480 405", "type Pale skin.", "click 480 470", "type Blue eyes.",
                "click 706 40", "click 618 73", "click 675 113", "click 480 73", "type frost", "click 480 109",
                "type Frost Mage", "click 380 217", "type 2", "click 658 500",
                "click 706 40", "click 360 73", "click 675 113", "click 480 73", "type thick_fur", "click 480 109",
                "type Thick Fur", "click 514 253", "type 1", "click 658 500");
        assertTrue(run("click 716 500").contains("[chat] Race Snow Elf created"));
        String list = run("click 480 260", "screen");
        assertTrue(list.contains("text \"Snow Elf\" @240,229"), list);
        // Opens the race from the list, appends " Hardy." to the description and saves; the checks
        // below confirm that every other field survives the edit.
        assertTrue(run("click 690 234", "click 480 340", "type  Hardy.", "click 716 500").contains("Race Snow Elf updated"));
        JsonObject race = json(serverData("race_templates", "snow-elf"));
        assertEquals("Cold folk. Hardy.", race.get("description").getAsString());
        assertEquals("[\"Pale skin.\"]", race.get("appearance_traits").toString());
        assertEquals("[\"Blue eyes.\"]", race.get("distinguishing_features").toString());
        assertEquals("SUB_RACE", race.get("race_type").getAsString());
        assertEquals("high_elf", race.get("parent_race_id").getAsString());
        assertEquals(2, race.getAsJsonArray("specializations").get(0).getAsJsonObject().get("pu_cost").getAsInt());
        assertEquals(1, race.getAsJsonArray("positive_attributes").get(0).getAsJsonObject().get("strength_bonus").getAsInt());
        assertEquals(RaceType.SUB_RACE, RaceTemplateManager.getInstance().get("snow-elf").getRaceType());
        assertEquals("high_elf", RaceTemplateManager.getInstance().get("snow-elf").getParentRaceId());
    }

    @Test
    void raceCreationTakesTheIdTypedInTheIdBox() {
        start("--op", "3");
        // "2" is typed into the id box, and the file must be named human2 after that box's
        // content, not after the name Human.
        String out = run("/adminpanel", "click 480 290", "click 480 73", "type Human", "click 480 109", "type 2", "click 716 500");
        assertTrue(out.contains("[chat] Race Human created"), out);
        assertTrue(Files.exists(serverData("race_templates", "human2")));
    }

    @Test
    void serverConfigShowsAndSavesANumberAndRefusesText() throws IOException {
        start("--op", "3");
        // A fresh world shows the setting as 35.
        assertTrue(run("/adminpanel", "click 480 320", "screen").contains("value=\"35\""));
        // Two key 259 presses erase the two digits; the non-numeric text must be refused, so the
        // screen stays open and still shows 35.
        String out = run("click 600 229", "key 259", "key 259", "type abc", "click 560 340", "screen");
        assertTrue(out.contains("ServerConfigScreen") && out.contains("value=\"35\""), out);
        assertTrue(run("click 600 229", "key 259", "key 259", "type 50", "click 560 340").contains("[chat] Server config saved"));
        assertEquals(50, ServerConfig.getInitialSkillPoints());
        // The config file is read only after the server has stopped.
        host.stopServer();
        assertTrue(Files.readString(host.world().resolve("serverconfig/bellamod-server.toml")).contains("initialSkillPoints = 50"));
    }

    @Test
    void adminProfileEditAndResetActOnTheViewedPlayer() {
        start("--op", "3");
        // Opens the profile editor on Bob's panel, types a new name and saves; Dev's sheet must
        // stay untouched.
        run("login Bob", "/adminpanel Bob", PLUS, "click 597 133", "click 622 160", "click 400 191", "type Robert",
                "click 622 160");
        assertEquals("Robert", sheet("Bob").getName());
        assertEquals("", sheet("Dev").getName());
        // Reset clears Bob's name and gives him the initial 35 points, while Dev keeps 0.
        run("click 554 161");
        assertEquals("", sheet("Bob").getName());
        assertEquals(35, sheet("Bob").getAvailableSkillPoints());
        assertEquals(0, sheet("Dev").getAvailableSkillPoints());
    }

    @Test
    void withoutEditAllPermissionAdminActionsAreRefused() {
        // Op level 2 lacks the edit-all permission that the admin packets check, so every action
        // below must be refused.
        start("--op", "2");
        String out = run("login Bob", "/adminpanel Bob", PLUS, "click 597 133", "click 622 160", "click 400 191",
                "type Robert", "click 622 160", "click 554 161");
        assertTrue(out.contains("[chat] You do not have permission to do that"), out);
        assertEquals(0, sheet("Bob").getAvailableSkillPoints());
        assertEquals("", sheet("Bob").getName());
        // Saving 0 on the config screen is refused too, so the setting stays 35.
        run("/adminpanel", "click 480 320", "click 600 229", "type 0", "click 560 340");
        assertEquals(35, ServerConfig.getInitialSkillPoints());
    }

    @Test
    void editingAnAbilityKeepsTheCumulativeCostForRefunds() {
        start("--op", "3");
        run("login Bob", "/adminpanel Bob");
        for (int i = 0; i < 10; i++) run(PLUS);
        // The free pick gives level 1 at no cost, and the paid pick then charges level 2's
        // cumulative 2 + 3 = 5, leaving 5.
        run(SELECT, FREE_ROW1, SELECT, COST_ROW1);
        assertEquals(5, sheet("Bob").getAvailableSkillPoints(), "level 2 costs 2 + 3");
        // Edits and saves the template unchanged, then rejects on Bob's panel; the refund must
        // still be the full 5 that was charged.
        run("/adminpanel", "click 480 140", "click 640 180", "click 668 450", "/adminpanel Bob", "click 610 280");
        assertEquals(10, sheet("Bob").getAvailableSkillPoints());
    }
}
