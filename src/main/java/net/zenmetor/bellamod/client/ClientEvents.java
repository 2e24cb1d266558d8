package net.zenmetor.bellamod.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.zenmetor.bellamod.client.gui.extensions.InventoryTopTab;
import net.zenmetor.bellamod.client.gui.screens.CharacterCreatorScreen;
import net.zenmetor.bellamod.client.gui.screens.CreateNpcScreen;
import net.zenmetor.bellamod.client.gui.screens.TabbedCharacterScreen;
import net.zenmetor.bellamod.item.ModItems;
import net.zenmetor.bellamod.network.NetworkHandler;
import net.zenmetor.bellamod.network.packets.RequestCharacterDataPacket;

/**
 * Client-side event handling
 */
@Mod.EventBusSubscriber(modid = "bellamod", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public class ClientEvents {
   
   /**
    * Handle opening character screen via key binding
    */
   @SubscribeEvent
   public static void onKeyInput(InputEvent.Key event) {
      // Check if character screen key was pressed
      if (ModKeyBindings.OPEN_CHARACTER_SCREEN.m_90859_()) {
         // With no f_91074_, nothing is requested and no screen opens.
         Minecraft mc = Minecraft.m_91087_();
         if (mc.f_91074_ == null) return;
         
         // Request character data from server if not available
         ClientCharacterDataCache.ensureDataLoaded(
            // When data is available, open the screen
            () -> {
               // Check if creator should be shown (first time player)
               if (CharacterCreatorScreen.shouldShowCreator()) {
                  // Decided when the data arrives, not at key press. On a first press the screen
                  // opens when the server sync reaches setData.
                  mc.m_91152_(new CharacterCreatorScreen());
               } else {
                  mc.m_91152_(new TabbedCharacterScreen(InventoryTopTab.PROFILE));
               }
            },
            // Request data from server
            () -> NetworkHandler.INSTANCE.sendToServer(new RequestCharacterDataPacket())
         );
      }
   }
   
   /**
    * Handle right-clicking block with Admin Tool to create NPC
    */
   @SubscribeEvent
   public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
      // Only the client-side copy of the event is handled. Copies for other player types fall
      // through untouched.
      if (!(event.getEntity() instanceof LocalPlayer player)) return;
      
      // Check if player is holding admin tool
      if (!player.m_21205_().m_150930_(ModItems.ADMIN_TOOL.get())) return;
      
      Minecraft mc = Minecraft.m_91087_();
      // Checked before cancelling, so when f_91073_ is null the click proceeds normally.
      if (mc.f_91073_ == null) return;
      
      // Cancel the event so the block doesn't do anything
      event.setCanceled(true);
      
      // Open the Create NPC screen
      mc.m_91152_(new CreateNpcScreen(event.getPos()));
   }
}
