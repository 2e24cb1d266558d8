/*
 * Covers the trader NPC from both sides. The admin tool creates and renames traders and opens
 * their offer editor. The editor builds offers and saves them to
 * config/bellamod/traders/<id>.json, and the trade screen lets players buy. Clicks use fixed
 * coordinates, held in named script lines that fit the host's 960x540 screen. Money offers are
 * paid through the bridge addon, started with --bridge and --money. Two tests send
 * TraderActionPacket directly, so the server's own checks are tested apart from the client's
 * inactive Buy buttons.
 */
package net.zenmetor.bellamod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import examplehost.Host;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import net.zenmetor.bellamod.entity.TraderEntity;
import net.zenmetor.bellamod.network.NetworkHandler;
import net.zenmetor.bellamod.network.packets.TraderActionPacket;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TraderTest {

    @TempDir
    Path dir;

    // Screen spots at the host's 960x540: create-NPC "Create"; panel name box, OK, "Edit Offers"; editor
    // buttons (panel at 280,83); trade screen Buy buttons of the first two rows.
    static final String CREATE = "click 480 310", NAME_BOX = "click 548 255", OK = "click 570 255", EDIT = "click 470 320";
    static final String ADD_FIRST = "click 470 200", ADD = "click 530 135", TOGGLE = "click 300 135", DELETE = "click 610 135";
    static final String KOGA_IN_PLUS = "click 385 170", KOGA_IN_MINUS = "click 312 170", LOREN_OUT_PLUS = "click 568 190";
    static final String SAVE = "click 580 328", HOTBAR0 = "click 400 436", INPUT0 = "click 324 232", OUTPUT0 = "click 507 232";
    static final String BUY0 = "click 600 155", BUY1 = "click 600 182";

    /**
     * Returns the first TraderEntity found in the level from m_129783_, or null, so it only picks
     * out a trader reliably while a single one exists.
     */
    private static TraderEntity trader(Host host) {
        for (var e : host.server().m_129783_().getAllEntities()) if (e instanceof TraderEntity t) return t;
        return null;
    }

    /**
     * Each script line is passed as its own argument, and everything printed is joined.
     */
    private static String run(Host host, String... lines) {
        StringBuilder out = new StringBuilder();
        for (String l : lines) out.append(host.run(l));
        return out.toString();
    }

    /**
     * The traders folder lies beside the world folder, hence getParent. All whitespace is
     * stripped, including any inside strings, so the file compares with compact JSON whatever its
     * layout.
     */
    private static String offersFile(Host host, String id) throws Exception {
        return Files.readString(host.world().getParent().resolve("config/bellamod/traders/" + id + ".json")).replaceAll("\\s", "");
    }

    @Test
    void adminToolOnBlockOpensCreateScreenAndCreateSpawnsTraderInItsEditor() {
        Host host = Host.start(dir.resolve("world"), "--op", "3");
        // The admin tool used on block 1,64,2 opens the create screen, which shows those
        // coordinates.
        String out = run(host, "hold bellamod:admin_tool", "useblock 1 64 2", "screen");
        assertTrue(out.contains("CreateNpcScreen") && out.contains("\"1, 64, 2\""), out);
        out = run(host, CREATE, "screen");
        TraderEntity t = trader(host);
        assertNotNull(t);
        assertTrue(out.contains("TraderEditScreen") && out.contains("Edit Trader [" + t.getTraderId() + "]"), out);
        // The trader stands on the clicked block at its centre: 1 + 0.5, 64 + 1, 2 + 0.5.
        assertEquals(List.of(1.5, 65.0, 2.5), List.of(t.m_20185_(), t.m_20186_(), t.m_20189_()));
        host.stopServer();
    }

    @Test
    void nonAdminsGetNeitherTheSpawnNorThePanel() {
        Host host = Host.start(dir.resolve("world"), "--op", "3");
        run(host, "/trader spawn gate_t");
        host.stopServer();
        // Restarted as Pleb with no --op: the same tool use opens nothing and spawns no second
        // trader, and interacting with the existing trader opens no panel.
        host = Host.start(dir.resolve("world"), "--name", "Pleb");
        String out = run(host, "hold bellamod:admin_tool", "useblock 1 64 2", CREATE, "screen");
        assertTrue(out.contains("no screen"), out);
        assertEquals(1, host.server().m_129783_().getAllEntities().stream().filter(e -> e instanceof TraderEntity).count());
        out = run(host, "interact " + trader(host).m_19879_(), "screen");
        assertTrue(out.contains("no screen"), out);
        host.stopServer();
    }

    @Test
    void adminToolOnTraderRenamesWithColourCodesKeptOverRestartAndOpensTheEditor() {
        Host host = Host.start(dir.resolve("world"), "--op", "3");
        run(host, "/trader spawn rn_t", "hold bellamod:admin_tool");
        String id = "interact " + trader(host).m_19879_();
        // An unnamed trader: the box starts empty, and going on to the editor gives it no name.
        String out = run(host, id, "screen");
        // The name box starts empty and the trader id rn_t is shown.
        assertTrue(out.contains("NpcAdminPanelScreen") && out.contains("value=\"\"") && out.contains("\"rn_t\""), out);
        out = run(host, EDIT, "screen");
        assertTrue(out.contains("TraderEditScreen"), out);
        // Going on to the editor from an unnamed panel leaves the entity's name as "Trader".
        assertEquals("Trader", trader(host).m_7755_().getString());
        run(host, "esc", id, NAME_BOX, "type &cBob &lthe Trader", OK);
        // &c and &l become styles: the visible text drops the codes, the first part is red
        // (#FF5555) and the second bold.
        assertEquals("Bob the Trader", trader(host).m_7755_().getString());
        assertTrue(trader(host).m_7755_().siblings().get(0).style().toString().contains("color=#FF5555"));
        assertTrue(trader(host).m_7755_().siblings().get(1).style().toString().contains("bold"));
        host.stopServer();

        host = Host.start(dir.resolve("world"), "--op", "3");
        assertEquals("Bob the Trader", trader(host).m_7755_().getString());
        out = run(host, "hold bellamod:admin_tool", "interact " + trader(host).m_19879_(), "screen");
        // After the restart the box shows the raw text with its codes, so the codes are kept
        // alongside the styled name.
        assertTrue(out.contains("value=\"&cBob &lthe Trader\""), out);
        out = run(host, EDIT, "screen");
        assertTrue(out.contains("Edit Trader [rn_t]"), out);
        host.stopServer();
    }

    @Test
    void panelKeepsANameLongerThan32Characters() {
        Host host = Host.start(dir.resolve("world"), "--op", "3");
        run(host, "/trader spawn long_t", "hold bellamod:admin_tool");
        String id = "interact " + trader(host).m_19879_();
        // A 35-character name is set, then the panel is reopened and OK pressed again on the
        // untouched box; the name must come through both without being cut to 32.
        run(host, id, NAME_BOX, "type Aldric the Wandering Spice Merchant", OK, "esc", id, OK);
        assertEquals("Aldric the Wandering Spice Merchant", trader(host).m_7755_().getString());
        host.stopServer();
    }

    @Test
    void offerEditorAddsTogglesDeletesAndSavesMoneyAndItems() throws Exception {
        Host host = Host.start(dir.resolve("world"), "--op", "3");
        run(host, "hold bellamod:admin_tool", "useblock 1 64 2", CREATE, ADD_FIRST);
        String id = trader(host).getTraderId();
        // The koga input buttons (plus, shift-plus, minus) end at 10 koga, and one loren-output
        // plus gives 1 loren. Each held stack is then taken from hotbar slot 0 and dropped into
        // the first input or output slot.
        run(host, KOGA_IN_PLUS, "shift on", KOGA_IN_PLUS, "shift off", KOGA_IN_MINUS, LOREN_OUT_PLUS,
                "hold bellamod:loren 5", HOTBAR0, INPUT0, "hold bellamod:auren 2", HOTBAR0, OUTPUT0);
        // ADD starts a second offer that is given only 1 loren output, and TOGGLE disables it; the
        // pager reads "2 / 2".
        String out = run(host, ADD, LOREN_OUT_PLUS, TOGGLE, "screen");
        assertTrue(out.contains("\"2 / 2\"") && out.contains("widget Button \"Disabled\""), out);
        run(host, SAVE);
        // In the saved JSON, money comes before items within inputs and outputs, as they were
        // added, and the disabled offer keeps its output.
        assertEquals("[{\"enabled\":true,\"inputs\":[{\"type\":\"money\",\"currency\":\"koga\",\"amount\":10},"
                + "{\"type\":\"item\",\"item\":\"bellamod:loren\",\"count\":5}],\"outputs\":[{\"type\":\"money\",\"currency\":\"loren\","
                + "\"amount\":1},{\"type\":\"item\",\"item\":\"bellamod:auren\",\"count\":2}]},{\"enabled\":false,\"inputs\":[],"
                + "\"outputs\":[{\"type\":\"money\",\"currency\":\"loren\",\"amount\":1}]}]", offersFile(host, id));
        out = run(host, "/trader listoffers " + id);
        // The listing gives the offer count, joins entries with "+", and calls an offer without
        // inputs "free".
        assertTrue(out.contains("(2):") && out.contains("[0] 10 koga + 5x bellamod:loren → 1 loren + 2x bellamod:auren")
                && out.contains("[1] free → 1 loren [DISABLED]"), out);
        // Back at the first offer ("<"), delete it and save again.
        run(host, "click 298 118", DELETE, SAVE);
        // After offer 0 is deleted, the remaining offer is renumbered [0].
        assertTrue(run(host, "/trader listoffers " + id).contains("(1):\n[chat]   [0] free → 1 loren [DISABLED]"));
        host.stopServer();
    }

    @Test
    void noOutputWarningFollowsTheOutputSlotAndANewOfferAfterDeletingTheLastStartsEmpty() throws Exception {
        Host host = Host.start(dir.resolve("world"), "--op", "3");
        String out = run(host, "hold bellamod:admin_tool", "useblock 1 64 2", CREATE, ADD_FIRST,
                "hold bellamod:auren 2", HOTBAR0, OUTPUT0, "screen");
        // The auren stack shows in the output slot, and the "gives nothing" warning is gone.
        assertTrue(out.contains("item \"bellamod:auren x2\" @506,231") && !out.contains("gives nothing"), out);
        out = run(host, DELETE, ADD_FIRST, "screen");
        // Deleting the only offer and adding a new one must not carry the old auren over: the
        // pager reads "1 / 1" and the warning is back.
        assertTrue(out.contains("\"1 / 1\"") && out.contains("gives nothing") && !out.contains("auren x2"), out);
        run(host, SAVE);
        // The empty offer is saved as enabled, with no inputs and no outputs.
        assertEquals("[{\"enabled\":true,\"inputs\":[],\"outputs\":[]}]", offersFile(host, trader(host).getTraderId()));
        host.stopServer();
    }

    @Test
    void tradeScreenListsEnabledOffersAndBuyTakesMoneyOrBarterItems() throws Exception {
        Path traders = Files.createDirectories(dir.resolve("config/bellamod/traders"));
        // This disabled offer comes from the file, and the trade screen must not list it (no x9
        // stack).
        Files.writeString(traders.resolve("shop_t.json"), "[{\"enabled\":false,\"inputs\":[],\"outputs\":[{\"type\":\"item\","
                + "\"item\":\"minecraft:player_head\",\"count\":9}]}]");
        Host host = Host.start(dir.resolve("world"), "--op", "3", "--bridge", "--name", "Buyer", "--money", "koga", "100");
        // The buyer starts with 100 koga and holds 7 loren.
        run(host, "/trader spawn shop_t", "/trader addoffer shop_t money koga 30 \"minecraft:player_head\" 2",
                "/trader addoffer shop_t barter \"bellamod:loren\" 5 \"bellamod:auren\" 1", "hold bellamod:loren 7");
        String out = run(host, "interact " + trader(host).m_19879_(), "screen");
        assertTrue(out.contains("TraderScreen") && out.contains("item \"bellamod:koga x30\"") && !out.contains("x9"), out);
        // Three buys at 30 koga leave 100 - 90 = 10 koga and 3 × 2 = 6 heads; since 10 < 30, the
        // first Buy button turns inactive.
        out = run(host, BUY0, BUY0, BUY0, "screen");
        assertTrue(out.contains("\"Purchased\"") && out.contains("widget Button \"Buy\" @595,150 50x18 inactive"), out);
        assertTrue(out.contains("item \"minecraft:player_head x6\""), out);
        out = run(host, BUY1, "screen");
        // The barter takes 5 of the 7 loren, leaving 2, and gives 1 auren; since 2 < 5, its Buy
        // button turns inactive.
        assertTrue(out.contains("item \"bellamod:loren x2\"") && out.contains("item \"bellamod:auren x1\" @435,402"), out);
        assertTrue(out.contains("widget Button \"Buy\" @595,177 50x18 inactive"), out);
        // The bridge confirms that 10 koga remain.
        assertTrue(run(host, "esc", "/bridgetest").contains("Koga §e10§f"));
        host.stopServer();
    }

    @Test
    void serverRefusesBuysThePlayerCannotPayAndMoneyBuysWithoutTheAddon() {
        Host host = Host.start(dir.resolve("world"), "--op", "3", "--bridge", "--name", "Poor", "--money", "koga", "20");
        run(host, "/trader spawn poor_t", "/trader addoffer poor_t money koga 30 \"minecraft:player_head\" 2",
                "/trader addoffer poor_t barter \"bellamod:loren\" 5 \"bellamod:auren\" 1",
                "/trader addoffer poor_t money koga 10 \"minecraft:player_head\" 1", "hold bellamod:loren 4");
        run(host, "interact " + trader(host).m_19879_());
        // Offer 0 costs 30 koga against the 20 held, and offer 1 needs 5 loren against the 4 held;
        // sending the packet skips the screen, so the server itself must refuse both.
        for (int offer = 0; offer < 2; offer++) {
            NetworkHandler.sendToServer(new TraderActionPacket(offer));
            assertTrue(run(host, "", "screen").contains("\"Not enough\""));
        }
        // Neither refusal took anything: 20 koga and 4 loren remain.
        assertTrue(run(host, "esc", "/bridgetest").contains("Koga §e20§f"));
        assertEquals(4, host.player().m_150109_().f_35974_.get(0).m_41613_());
        host.stopServer();

        // The 10 koga offer the purse covers, but without the addon.
        host = Host.start(dir.resolve("world"), "--op", "3", "--name", "Poor");
        run(host, "interact " + trader(host).m_19879_());
        // Offer 2 costs 10, which the purse would cover, but without the bridge the server refuses
        // and the second inventory entry stays empty.
        NetworkHandler.sendToServer(new TraderActionPacket(2));
        assertTrue(run(host, "", "screen").contains("\"Not enough\""));
        assertTrue(host.player().m_150109_().f_35974_.get(1).m_41619_());
        host.stopServer();
    }

    @Test
    void itemsForMoneyWithoutTheAddonAreRefusedAndKept() throws Exception {
        Path traders = Files.createDirectories(dir.resolve("config/bellamod/traders"));
        Files.writeString(traders.resolve("sell_t.json"), "[{\"enabled\":true,\"inputs\":[{\"type\":\"item\","
                + "\"item\":\"bellamod:loren\",\"count\":5}],\"outputs\":[{\"type\":\"money\",\"currency\":\"koga\",\"amount\":10}]}]");
        Host host = Host.start(dir.resolve("world"), "--op", "3");
        run(host, "/trader spawn sell_t", "hold bellamod:loren 5");
        // The player holds the 5 loren the offer asks for, but without the bridge the money cannot
        // be paid out, so the buy is refused and all 5 loren stay.
        assertTrue(run(host, "interact " + trader(host).m_19879_(), BUY0, "screen").contains("\"Not enough\""));
        assertEquals(5, host.player().m_150109_().f_35974_.get(0).m_41613_());
        host.stopServer();
    }

    @Test
    void creativeTabCoinTooltipsAndAdminToolTint() {
        // The host's tabs command lists the mod's creative tab: the three coins with their tooltip
        // lines, then the admin tool with its layer0 tint.
        String tabs = Host.start(dir.resolve("world")).run("tabs");
        assertTrue(tabs.contains("tab bellamod:bella_tab \"Bella\"\n  item bellamod:koga \"Koga\" | \"Copper coin\"\n"
                + "  item bellamod:loren \"Loren\" | \"Silver coin\"\n  item bellamod:auren \"Auren\" | \"Gold coin\"\n"
                + "  item bellamod:admin_tool \"Admin Tool\"\n    layer0 tint #9933FF\n"), tabs);
    }
}
