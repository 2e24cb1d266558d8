/*
 * Checks the Curios integration in a scripted Host world. An item enters a slot only when its lore
 * carries a matching slot marker, and only marked stacks get the curio capability, which ends when
 * the stack is tossed. /curionbt appends attribute entries to the held item's tag. The character
 * screen's curios sub-tab shows the viewed player's equipped items.
 */
package net.zenmetor.bellamod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import examplehost.Host;
import examplehost.Sides;
import java.nio.file.Path;
import net.minecraft.nbt.TagParser;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.zenmetor.bellamod.client.ClientCharacterDataCache;
import net.zenmetor.bellamod.data.CharacterDataManager;
import net.zenmetor.bellamod.item.ModItems;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import top.theillusivec4.curios.api.CuriosCapability;
import top.theillusivec4.curios.api.CuriosStandIn;

class CuriosTest {
    /**
     * A ring item whose lore marker names its slot, written with a capital S.
     */
    private static final String RING = "hold bellamod:auren 1 {display:{Lore:['\"[Slot] Ring\"']}}";

    @TempDir
    Path dir;

    /**
     * Builds a hold command for a bellamod item with one lore line, so each case varies only the
     * marker text.
     */
    private static String lore(String item, String line) {
        return "hold bellamod:" + item + " 1 {display:{Lore:['" + line + "']}}";
    }

    /** Job 29: the marker names the slot or its keyword; anything else is refused; unequipping gives it back. */
    @Test
    void loreMarkerDecidesTheSlot() {
        Host host = Host.start(dir.resolve("world"));
        ServerPlayer p = host.player();
        host.run(RING);
        // "[Slot] Ring" puts the item in ring #0; the later "[slot]" lines show the marker works
        // in either case.
        assertTrue(host.run("equip ring 0").contains("equipped 1 bellamod:auren in ring #0"));
        host.run(lore("loren", "{\"text\":\"§6[slot] Talisman\"}"));
        // Talisman is the keyword for the amulet slot, so helm refuses the item and amulet takes
        // it, even with a colour code before the marker.
        assertTrue(host.run("equip helm 0").contains("cannot equip: refused by bellamod:lore_slot"));
        assertTrue(host.run("equip amulet 0").contains("equipped"));
        host.run(lore("koga", "\"[slot backpack]\""));
        // "[slot backpack]" names backpack; back appears only inside that word, so it must be
        // refused.
        assertTrue(host.run("equip back 0").contains("refused by bellamod:lore_slot"), "an id inside another word");
        assertTrue(host.run("equip backpack 0").contains("equipped"));
        // A slot word without the marker is refused, and so is an item with no lore at all.
        host.run(lore("koga", "\"Belt of the north\""));
        assertTrue(host.run("equip belt 0").contains("refused by bellamod:lore_slot"));
        host.run("hold bellamod:koga");
        assertTrue(host.run("equip belt 0").contains("refused by bellamod:lore_slot"));
        // Unequipping empties the slot and returns the ring to the main inventory, while the
        // amulet stays equipped.
        assertTrue(host.run("unequip ring 0").contains("unequipped 1 bellamod:auren from ring #0"));
        assertTrue(CuriosStandIn.get(p, "ring", 0).m_41619_());
        assertTrue(p.m_150109_().f_35974_.stream().anyMatch(s -> s.m_150930_(ModItems.AUREN.get())), "back in the inventory");
        assertFalse(CuriosStandIn.get(p, "amulet", 0).m_41619_());
    }

    /** Job 29: a stack with a marker has the curio capability; tossing it invalidates it, one without has none. */
    @Test
    void tossInvalidatesTheCurioCapability() {
        Host host = Host.start(dir.resolve("world"));
        host.run(RING);
        // Keeps the held stack so the same object can be found lying in the world after the toss.
        ItemStack ring = host.player().m_21205_();
        assertTrue(ring.getCapability(CuriosCapability.ITEM).isPresent());
        String out = host.run("toss");
        assertTrue(out.contains("tossed 1 bellamod:auren as entity "), out);
        // The dropped entity's id is the last word of the toss output.
        int id = Integer.parseInt(out.strip().substring(out.strip().lastIndexOf(' ') + 1));
        ItemStack lying = ((ItemEntity) host.server().m_129783_().m_6815_(id)).m_32055_();
        // The dropped entity must hold this very stack, and that stack's capability must be gone.
        assertTrue(lying == ring && !ring.getCapability(CuriosCapability.ITEM).isPresent());
        host.run(lore("koga", "\"no marker\""));
        // A stack without a marker has no capability.
        assertFalse(host.player().m_21205_().getCapability(CuriosCapability.ITEM).isPresent());
    }

    /** Job 6, Curios part: each run appends one CurioAttributeModifiers entry to the held item. */
    @Test
    void curioNbtWritesModifiers() throws Exception {
        // Op level 2 is enough for /curionbt.
        Host host = Host.start(dir.resolve("world"), "--op", "2");
        // With nothing held, the command refuses and writes nothing.
        assertTrue(host.run("/curionbt ring").contains("Hold an item in main hand"));
        host.run("hold bellamod:koga");
        assertTrue(host.run("/curionbt ring generic.armor 2.5").contains("Added CurioAttributeModifiers for slot 'ring' to held item"));
        host.run("/curionbt amulet");
        // The tag must equal exactly these two entries in call order, so each run must append
        // rather than replace. The second run, given no attribute, writes a generic.luck entry of
        // 0 named slot_marker.
        assertEquals(TagParser.m_129359_("{CurioAttributeModifiers:[{Slot:\"ring\",AttributeName:\"generic.armor\","
                + "Name:\"curios.ring.generic_armor\",Amount:2.5d,Operation:0},{Slot:\"amulet\",AttributeName:\"generic.luck\","
                + "Name:\"curios.amulet.slot_marker\",Amount:0.0d,Operation:0}]}"), host.player().m_21205_().m_41783_());
    }

    /**
     * Job 14, Curios part: the own sub-tab shows the equipped items; right-clicking Bob shows his (his snapshot, sent
     * by the server); the local player's equip on the client rebuilds the cache from the local player.
     */
    @Test
    void curiosSubTabShowsOwnAndOtherPlayersItems() throws Exception {
        Host host = Host.start(dir.resolve("world"));
        CharacterDataManager.getInstance().getOrCreateData(host.player().m_20148_()).setRaceId("human");
        host.run(RING);
        host.run("equip ring 0");
        // Opens the character screen and its curios sub-tab; the player's own view must list the
        // equipped ring.
        host.run("key 67");
        host.run("click 444 132");
        assertTrue(host.run("screen").contains("item \"bellamod:auren x1\""));
        host.run("esc");

        host.run("login Bob");
        ServerPlayer bob = host.server().m_6846_().m_11255_("Bob");
        ItemStack amulet = new ItemStack(ModItems.LOREN.get());
        amulet.m_41751_(TagParser.m_129359_("{display:{Lore:['\"[slot] Amulet\"']}}"));
        // Equips Bob's amulet on the server side, with no client input; the equip must return
        // null.
        Sides.runAsServer(() -> assertEquals(null, CuriosStandIn.equip(bob, "amulet", 0, amulet)));
        // Bob's view is built from the snapshot the server sends, so it must show his amulet and
        // none of the local ring.
        host.run("interact Bob");
        host.run("click 444 132");
        String screen = host.run("screen");
        assertTrue(screen.contains("PlayerViewScreen") && screen.contains("item \"bellamod:loren x1\"")
                && !screen.contains("bellamod:auren"), screen);
        host.run("esc");

        // Viewing Bob leaves his items in the client cache.
        assertTrue(ClientCharacterDataCache.getCuriosData().toString().contains("bellamod:loren"));
        host.run(lore("koga", "\"[slot] Belt\""));
        // The local player's own equip rebuilds the cache from the local player, replacing Bob's
        // items with the ring.
        host.run("equip belt 0");
        String cache = ClientCharacterDataCache.getCuriosData().toString();
        assertTrue(cache.contains("bellamod:auren") && !cache.contains("bellamod:loren"), cache);
    }
}
