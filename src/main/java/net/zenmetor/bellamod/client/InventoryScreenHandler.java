/*
 * Adds three tab buttons above the inventory screen each time it is built: an inventory tab that
 * is marked selected and does nothing, then profile and stats tabs. The cached Curios snapshot is
 * refreshed only when the menu shows the local player's own inventory. Both the profile and stats
 * tabs go through ClientCharacterDataCache.ensureDataLoaded. It runs the open action at once if
 * data is cached, or queues it and sends a RequestCharacterDataPacket. Once the data is there, the
 * creator screen opens if shouldShowCreator holds, otherwise the tabbed screen on the chosen tab.
 */
package net.zenmetor.bellamod.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.zenmetor.bellamod.client.gui.extensions.InventoryTopTab;
import net.zenmetor.bellamod.client.gui.extensions.InventoryTopTabButton;
import net.zenmetor.bellamod.client.gui.screens.CharacterCreatorScreen;
import net.zenmetor.bellamod.client.gui.screens.TabbedCharacterScreen;
import net.zenmetor.bellamod.network.NetworkHandler;
import net.zenmetor.bellamod.network.packets.RequestCharacterDataPacket;

/**
 * Adds inventory, profile and stats tabs above the inventory screen.
 */
@Mod.EventBusSubscriber(modid = "bellamod", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public class InventoryScreenHandler {
   
   @SubscribeEvent
   public static void onScreenInit(ScreenEvent.Init.Post event) {
       // Other screens are left untouched, and the pattern binds screen for the position maths
       // below.
       if (!(event.getScreen() instanceof InventoryScreen screen)) return;

       Minecraft mc = Minecraft.m_91087_();

       // Only refresh Curios data when we're inspecting our own local inventory.
       // Admin panel / view screens for other players open via synced data packets and must
       // not overwrite cached data from local player NBT here.
       if (mc.f_91074_ != null && isViewingOwnInventory(screen, mc.f_91074_)) {
          ClientCharacterDataCache.refreshCuriosFromLocalPlayer();
       }

       // Right-align tabs directly above the inventory panel.
       int right = screen.getGuiLeft() + screen.getXSize();
       // The tabs sit 21 px above the panel's top edge; the inventory tab is placed 1 px lower, at
       // invY.
       int baseY = screen.getGuiTop() - 21;
       int buttonGap = 3;
       // The total is 48 + 24 + 3 * 2 = 78, so x0 = right - 82. With guiLeft 100 and xSize 176,
       // right is 276, and the tabs land at x 194, 221 and 248.
       int totalButtonWidth = 48 + 24 + buttonGap * 2; // tab widths + 2 gaps
       int x0 = right - totalButtonWidth - 4;
       int invY = baseY + 1;

       // Inventory tab
       InventoryTopTabButton inv = new InventoryTopTabButton(
          x0,
          invY,
          InventoryTopTab.INVENTORY,
          Component.m_237115_("bellamod.character.tab.inventory"),
          () -> {},
          new ItemStack(Items.f_42009_)
       );
       // Marks inventory as the current tab, since this screen already is the inventory.
       inv.setSelected(true);
       event.addListener(inv);

       // Profile tab
       x0 += 24 + buttonGap;
       // The click handler looks up the Minecraft instance at click time, not when the button is
       // built, so it sees the player as it is then.
       InventoryTopTabButton profile = new InventoryTopTabButton(
          x0,
          baseY,
          InventoryTopTab.PROFILE,
          Component.m_237115_("bellamod.character.tab.profile"),
          () -> {
             // Check and capture player inside lambda for null safety
             Minecraft inst = Minecraft.m_91087_();
             if (inst.f_91074_ != null) {
                // ensureDataLoaded first throws away a cached sheet that belongs to another
                // player. A sheet left over from viewing someone else therefore triggers a fresh
                // request instead of being shown.
                ClientCharacterDataCache.ensureDataLoaded(
                   () -> { // On data loaded
                      if (CharacterCreatorScreen.shouldShowCreator()) {
                         inst.m_91152_(new CharacterCreatorScreen());
                      } else {
                         inst.m_91152_(new TabbedCharacterScreen(InventoryTopTab.PROFILE));
                      }
                   },
                   () -> NetworkHandler.INSTANCE.sendToServer(new RequestCharacterDataPacket())
                );
             }
          },
          new ItemStack(Items.f_42517_)
       );
       // The profile and stats tabs are set 22 tall at baseY, while the inventory tab starts 1 px
       // lower.
       profile.setHeight(22);
       event.addListener(profile);

       // Stats tab
       x0 += 24 + buttonGap;
       // This matches the profile tab except that it opens the tabbed screen on STATS.
       InventoryTopTabButton stats = new InventoryTopTabButton(
          x0,
          baseY,
          InventoryTopTab.STATS,
          Component.m_237115_("bellamod.character.tab.stats"),
          () -> {
             // Check and capture player inside lambda for null safety
             Minecraft inst = Minecraft.m_91087_();
             if (inst.f_91074_ != null) {
                ClientCharacterDataCache.ensureDataLoaded(
                   () -> { // On data loaded
                      if (CharacterCreatorScreen.shouldShowCreator()) {
                         inst.m_91152_(new CharacterCreatorScreen());
                      } else {
                         inst.m_91152_(new TabbedCharacterScreen(InventoryTopTab.STATS));
                      }
                   },
                   () -> NetworkHandler.INSTANCE.sendToServer(new RequestCharacterDataPacket())
                );
             }
          },
          new ItemStack(Items.f_42686_)
       );
       stats.setHeight(22);
       event.addListener(stats);
   }

    /**
     * Returns true as soon as any slot is backed by the local player's own inventory object. It
     * returns false for a null menu or when no slot matches.
     */
    private static boolean isViewingOwnInventory(InventoryScreen screen, Player localPlayer) {
        InventoryMenu menu = screen.m_6262_();
        if (menu == null) {
            return false;
        }

        for (int i = 0; i < menu.f_38839_.size(); i++) {
            Slot slot = menu.m_38853_(i);
            // This is a reference comparison, so only the player's own inventory instance counts,
            // not one with equal contents.
            if (slot.f_40218_ == localPlayer.m_150109_()) {
                return true;
            }
        }

        return false;
    }
}
