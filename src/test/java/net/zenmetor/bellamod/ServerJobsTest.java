/*
 * Starts hosts with command-line options (operator level, player name, bridge addon, LuckPerms,
 * permission nodes) and checks server-side work. The checks cover templates copied and loaded at
 * start, trader offers read from config, sheets saved on logout and stop and read back on restart,
 * and each command's output and permission gate. Sheets are read straight from the world's
 * bellamod_characters JSON files. The click helper finds a widget in the screen dump by label or
 * tooltip and clicks its centre, so these tests need no fixed coordinates. The LuckPerms test
 * carries the highest order, so it runs after all the others, which keep the default order.
 */
package net.zenmetor.bellamod;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import examplehost.Host;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.zenmetor.bellamod.config.ServerConfig;
import net.zenmetor.bellamod.data.AbilityTemplateManager;
import net.zenmetor.bellamod.data.RaceTemplateManager;
import net.zenmetor.bellamod.entity.TraderEntity;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 1-9: start-up data, saving, the commands and their permission gates. LuckPerms, once on, stays on: last. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ServerJobsTest {

    @TempDir
    Path dir;

    private Host start(String... options) {
        return Host.start(dir.resolve("world"), options);
    }

    private static Path sheetFile(Host h, UUID id) {
        return h.world().resolve("bellamod_characters/" + id + ".json");
    }

    private static JsonObject sheet(Host h, UUID id) throws IOException {
        return JsonParser.parseString(Files.readString(sheetFile(h, id))).getAsJsonObject();
    }

    private static UUID uuid(Host h, String name) {
        return h.server().m_6846_().m_11255_(name).m_20148_();
    }

    /** Clicks the middle of the open screen's widget with this label or tooltip. */
    private static void click(Host h, String label) {
        for (String line : h.run("screen").split("\n")) {
            Matcher m = Pattern.compile("@(\\d+),(\\d+) (\\d+)x(\\d+)").matcher(line);
            if (line.startsWith("widget") && (line.contains(" \"" + label + "\" @") || line.contains("tooltip=\"" + label + "\"")) && m.find()) {
                // A widget line carries "@x,y wxh"; for "@300,290 360x54" the click lands at 300 +
                // 180, 290 + 27, that is 480,317.
                h.run("click " + (Integer.parseInt(m.group(1)) + Integer.parseInt(m.group(3)) / 2) + " "
                        + (Integer.parseInt(m.group(2)) + Integer.parseInt(m.group(4)) / 2));
                return;
            }
        }
        // Fails the test when no widget line matches, instead of silently clicking nothing.
        throw new AssertionError("no widget " + label);
    }

    @Test
    void startCopiesTemplatesLoadsTraderOffersAndKeepsTheServerConfig() throws IOException {
        // The traders folder lies in config/bellamod beside the world folder and is filled before
        // start, so this offer is loaded at start-up.
        Path traders = Files.createDirectories(dir.resolve("config/bellamod/traders"));
        Files.writeString(traders.resolve("bob.json"), "[{\"enabled\":true,\"inputs\":[{\"type\":\"money\",\"currency\":\"koga\","
                + "\"amount\":5}],\"outputs\":[{\"type\":\"item\",\"item\":\"bellamod:loren\",\"count\":1}]}]");
        Host h = start("--op", "2");
        // Start-up copies the default templates into data/bellamod beside the world: 46 ability
        // files and 5 race files, the same counts the managers hold.
        try (Stream<Path> a = Files.list(dir.resolve("data/bellamod/ability_templates"));
                Stream<Path> r = Files.list(dir.resolve("data/bellamod/race_templates"))) {
            assertEquals(46, a.count());
            assertEquals(5, r.count());
        }
        assertEquals(46, AbilityTemplateManager.getInstance().size());
        assertEquals(5, RaceTemplateManager.getInstance().size());
        assertTrue(h.run("/trader listoffers bob").contains("[0] 5 koga → 1x bellamod:loren"));
        Path toml = h.world().resolve("serverconfig/bellamod-server.toml");
        // The server config is written into the world's serverconfig folder, holding the default
        // of 35.
        assertTrue(Files.readString(toml).contains("initialSkillPoints = 35"));
        h.stopServer();
        // The value is edited while the server is stopped, and the next start reads 50 instead of
        // resetting it.
        Files.writeString(toml, Files.readString(toml).replace("= 35", "= 50"));
        start();
        assertEquals(50, ServerConfig.getInitialSkillPoints());
    }

    @Test
    void logoutAndStopSaveTheSheetsAndARestartReadsThemFromDisk() throws IOException {
        Host h = start("--op", "3");
        // The player started without --name is the one later addressed as Dev; Alex logs in as a
        // second player.
        UUID dev = h.player().m_20148_();
        h.run("login Alex");
        UUID alex = uuid(h, "Alex");
        h.run("/adminpanel Alex");
        // The "+" button on Alex's sheet gives Alex 1 available point.
        click(h, "+");
        h.run("esc");
        // Deleting the file first proves that the logout writes it anew, with the 1 point in it.
        Files.deleteIfExists(sheetFile(h, alex));
        h.run("logout Alex");
        assertEquals(1, sheet(h, alex).get("availableSkillPoints").getAsInt());
        // In the same way, stopServer must write Dev's deleted file back.
        Files.deleteIfExists(sheetFile(h, dev));
        h.stopServer();
        JsonObject s = sheet(h, dev);
        s.addProperty("availableSkillPoints", 4);
        // The sheet is changed on disk while the server is down; the restarted panel showing 4
        // proves it is read from the file.
        Files.writeString(sheetFile(h, dev), s.toString());
        h = start("--op", "3");
        h.run("/adminpanel Dev");
        assertTrue(h.run("screen").contains("Points available: 4"));
    }

    @Test
    void aSheetThatCannotBeReadIsNotOverwritten() throws IOException {
        Host h = start();
        UUID dev = h.player().m_20148_();
        h.stopServer();
        // Saved by an editor in Latin-1, so reading it as UTF-8 fails.
        byte[] latin1 = "{\"characterName\":\"Jos\u00e9\",\"availableSkillPoints\":7}".getBytes(StandardCharsets.ISO_8859_1);
        Files.write(sheetFile(h, dev), latin1);
        start().stopServer();
        // A start and a stop must leave the unreadable file byte for byte as it was written.
        assertArrayEquals(latin1, Files.readAllBytes(sheetFile(h, dev)));
    }

    @Test
    void aTemplateGoneFromTheServerFolderLeavesTheSheetsWithItsCostRefunded() throws IOException {
        Host h = start();
        UUID dev = h.player().m_20148_();
        h.stopServer();
        JsonObject s = sheet(h, dev);
        // A level-1 Alchemy entry costing 3 is added while 2 points remain, so refunding it gives
        // 2 + 3 = 5.
        JsonObject ability = JsonParser.parseString("{\"id\":\"" + UUID.randomUUID() + "\",\"templateId\":\"craft_alchemy\","
                + "\"type\":\"CRAFT\",\"level\":1,\"status\":\"APPROVED\",\"cost\":3}").getAsJsonObject();
        s.getAsJsonArray("abilities").add(ability);
        s.addProperty("availableSkillPoints", 2);
        Files.writeString(sheetFile(h, dev), s.toString());
        // A deleted default file is copied back at start; a file no longer holding the id counts as gone.
        Path file = dir.resolve("data/bellamod/ability_templates/craft_alchemy.json");
        // Changing the id inside the file leaves craft_alchemy without a template even though the
        // file still exists.
        Files.writeString(file, Files.readString(file).replace("\"craft_alchemy\"", "\"craft_alchemy_old\""));
        start().stopServer();
        s = sheet(h, dev);
        assertEquals(0, s.getAsJsonArray("abilities").size());
        assertEquals(5, s.get("availableSkillPoints").getAsInt());
    }

    @Test
    void adminPanelOpensTheBasePanelForOperatorsOnly() {
        Host h = start("--op", "2");
        // Level 2 is enough for the bare /adminpanel, which opens the base panel; at level 1 the
        // command is unknown and no screen opens.
        assertTrue(h.run("/adminpanel").contains("Opened the admin panel"));
        assertTrue(h.run("screen").startsWith("screen net.zenmetor.bellamod.client.gui.screens.BaseAdminPanelScreen"));
        h.run("esc");
        h.run("op Dev 1");
        assertTrue(h.run("/adminpanel").contains("Unknown command"));
        assertEquals("no screen", h.run("screen").strip());
    }

    @Test
    void adminPanelOnAPlayerShowsThatPlayersSheet() {
        Host h = start("--op", "2");
        h.run("login Alex");
        // Given a player name, the panel shows that player's sheet; an unknown name is reported
        // instead.
        assertTrue(h.run("/adminpanel Alex").contains("Opened the admin panel for Alex"));
        String screen = h.run("screen");
        assertTrue(screen.contains("AdminPanelScreen") && screen.contains("Admin Panel: Alex"), screen);
        h.run("esc");
        assertTrue(h.run("/adminpanel Nobody").contains("No player was found"));
        h.run("hold bellamod:koga 1 {display:{Lore:[\"[slot ring]\"]}}");
        h.run("equip ring 0");
        // Dev's own panel, through Profile then Curios, shows the coin equipped in ring slot 0.
        h.run("/adminpanel Dev");
        click(h, "Profile");
        click(h, "Curios");
        assertTrue(h.run("screen").contains("item \"bellamod:koga x1\""));
    }

    @Test
    void theConsoleIsToldTheCommandsNeedAPlayer() {
        Host h = start();
        // Each of the three commands, run from the console, replies with its own message instead
        // of acting.
        assertTrue(h.run("console /bridgetest").contains("Run as a player"));
        assertTrue(h.run("console /curionbt ring").contains("Only players can use this command"));
        assertTrue(h.run("console /adminpanel").contains("A player is required"));
    }

    @Test
    void resetCharacterReplacesAndSavesTheSheetOfTheNamedPlayer() throws IOException {
        Host h = start("--op", "3");
        h.run("login Alex");
        UUID alex = uuid(h, "Alex");
        h.run("/adminpanel Alex");
        click(h, "+");
        h.run("esc");
        // After the "+" gave Alex 1 point, the reset writes a sheet with 0 points at once.
        assertTrue(h.run("/resetcharacter Alex").contains("Character data of Alex reset"));
        assertEquals(0, sheet(h, alex).get("availableSkillPoints").getAsInt());
        assertTrue(h.run("/resetcharacter Nobody").contains("Player not found: Nobody"));
        // A UUID that belongs to no online player still gets a fresh sheet file.
        UUID offline = UUID.fromString("00000000-0000-0000-0000-000000000001");
        assertTrue(h.run("/resetcharacter " + offline).contains("reset"));
        assertTrue(Files.exists(sheetFile(h, offline)));
        // With no argument, the command resets the caller's own sheet.
        assertTrue(h.run("/resetcharacter").contains("Character data reset"));
        assertTrue(Files.exists(sheetFile(h, h.player().m_20148_())));
        // At level 2 the command is unknown, so it needs level 3.
        h.run("op Dev 2");
        assertTrue(h.run("/resetcharacter").contains("Unknown command"));
    }

    @Test
    void curioNbtAddsModifiersToTheHeldItem() {
        Host h = start("--op", "2");
        // Without a held item, the command only asks for one.
        assertTrue(h.run("/curionbt ring").contains("Hold an item in main hand"));
        h.run("hold bellamod:koga");
        assertTrue(h.run("/curionbt ring generic.armor 2.5").contains("Added CurioAttributeModifiers for slot 'ring'"));
        // With no attribute given, the amulet entry is recorded as a slot_marker.
        h.run("/curionbt amulet");
        // Both calls add to the same CurioAttributeModifiers list on the held item, in call order;
        // the name puts the slot before the attribute id, with generic.armor written as
        // generic_armor.
        ListTag list = h.player().m_21205_().m_41783_().m_128437_("CurioAttributeModifiers", 10);
        assertEquals(2, list.size());
        CompoundTag first = list.m_128728_(0);
        assertEquals("curios.ring.generic_armor", first.m_128461_("Name"));
        assertEquals(2.5, first.m_128459_("Amount"));
        assertEquals("curios.amulet.slot_marker", list.m_128728_(1).m_128461_("Name"));
        h.run("op Dev 1");
        assertTrue(h.run("/curionbt ring").contains("Unknown command"));
    }

    @Test
    void traderCommandsSpawnAndKeepOffersInTheTradersFile() throws IOException {
        Host h = start("--op", "2");
        assertTrue(h.run("/trader spawn ann").contains("Spawned trader 'ann'"));
        // The spawned entity carries the trader id given in the command.
        assertTrue(h.server().m_129783_().getAllEntities().stream()
                .anyMatch(e -> e instanceof TraderEntity t && t.getTraderId().equals("ann")));
        h.run("/trader addoffer ann money koga 25 \"bellamod:loren\" 3");
        h.run("/trader addoffer ann barter \"bellamod:koga\" 4 \"bellamod:auren\" 1");
        String list = h.run("/trader listoffers ann");
        // Offers are numbered from 0 in the order they were added; money offers show amount and
        // currency, barter offers the item count.
        assertTrue(list.contains("[0] 25 koga → 3x bellamod:loren") && list.contains("[1] 4x bellamod:koga → 1x bellamod:auren"), list);
        Path file = dir.resolve("config/bellamod/traders/ann.json");
        // Editing the file and then running reload shows 30, so the listing comes from the
        // reloaded file.
        Files.writeString(file, Files.readString(file).replace("25", "30"));
        h.run("/trader reload");
        assertTrue(h.run("/trader listoffers ann").contains("[0] 30 koga"));
        h.run("/trader clearoffers ann");
        // clearoffers leaves an empty JSON array in the file.
        assertEquals("[]", Files.readString(file).strip());
        assertTrue(h.run("/trader listoffers ann").contains("No offers for trader 'ann'"));
        // At level 1 the trader commands are unknown.
        h.run("op Dev 1");
        assertTrue(h.run("/trader reload").contains("Unknown command"));
    }

    @Test
    void theBridgeDecidesTheGatesWhateverTheOpLevel() {
        // With the bridge and the bellamod.admin.panel node, the panel opens without any --op.
        // /resetcharacter stays unknown for lack of its node, and even at level 3 it is refused
        // with a permission message.
        Host h = start("--name", "Bri", "--bridge", "--node", "bellamod.admin.panel");
        assertTrue(h.run("/adminpanel").contains("Opened the admin panel"));
        h.run("esc");
        assertTrue(h.run("/resetcharacter").contains("Unknown command"));
        h.run("op Bri 3");
        assertTrue(h.run("/resetcharacter").contains("You do not have permission to do that"));
    }

    @Test
    @Order(Integer.MAX_VALUE)
    void luckPermsDecidesWithoutTheBridgeAndTheBridgeBeforeIt() {
        // With LuckPerms and no bridge, op level 3 alone is refused while the bellamod.edit.all
        // node alone allows the reset; with both LuckPerms and the bridge and no node, the command
        // is unknown.
        Host h = start("--name", "Lucky", "--op", "3", "--luckperms");
        assertTrue(h.run("/resetcharacter").contains("You do not have permission to do that"));
        h = start("--name", "Lucky", "--luckperms", "--node", "bellamod.edit.all");
        assertTrue(h.run("/resetcharacter").contains("Character data reset"));
        h = start("--name", "Lucky", "--luckperms", "--bridge");
        assertTrue(h.run("/resetcharacter").contains("Unknown command"));
    }
}
