package net.zenmetor.bellamod.client;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.zenmetor.bellamod.client.gui.extensions.CuriosLayout;
import net.zenmetor.bellamod.client.gui.screens.AdminPanelScreen;
import net.zenmetor.bellamod.client.gui.screens.BaseAdminPanelScreen;
import net.zenmetor.bellamod.client.gui.screens.PendingAbilitiesScreen;
import net.zenmetor.bellamod.client.gui.screens.PlayerViewScreen;

/**
 * Client-side packet handler implementations
 */
@OnlyIn(Dist.CLIENT)
public class ClientPacketHandlers {
   
   /**
    * Handle character data synchronization from server
    */
   public static void handleSyncCharacterData(CompoundTag data) {
      // A null part means the cached Curios data and layout are left as they were.
      handleSyncCharacterData(data, null, null);
   }

   /**
    * Handle character data + Curios data synchronization from server
    */
   public static void handleSyncCharacterData(CompoundTag data, CompoundTag curiosData) {
      handleSyncCharacterData(data, curiosData, null);
   }

   /**
    * Handle character data + Curios data + layout synchronization from server
    */
   public static void handleSyncCharacterData(CompoundTag data, CompoundTag curiosData, CompoundTag curiosLayout) {
      // With null data nothing is cached, including any Curios data or layout sent alongside.
      if (data != null) {
         // Extract the target player UUID if present
         UUID targetUUID = data.m_128441_("PlayerUUID") ? data.m_128342_("PlayerUUID") : null;

         // Cache the data
         ClientCharacterDataCache.setData(data);
         // The previous Curios snapshot is kept unless a new one arrives.
         if (curiosData != null) {
            ClientCharacterDataCache.setCuriosData(curiosData);
         }
         if (curiosLayout != null) {
            CuriosLayout.setServerLayout(curiosLayout);
         }

         // Unlike the view-only handler, any PlayerUUID opens the admin panel, including the local
         // player's own.
         Minecraft mc = Minecraft.m_91087_();

         // If a target player is given, open AdminPanelScreen directly
         if (targetUUID != null && mc.f_91074_ != null) {
            // The pending-abilities list stays open while its rows are approved or rejected.
            if (mc.f_91080_ instanceof PendingAbilitiesScreen) return;
            // Don't re-open if admin panel is already open for this player
            if (mc.f_91080_ instanceof AdminPanelScreen adminScreen) {
               // The cache was already updated above, so no new screen is created for the same
               // target.
               if (targetUUID.equals(adminScreen.getTargetPlayerUUID())) {
                  // Data updated by setData above
                  return;
               }
            }

            // Try to get name from level, or from NBT data
            String targetName = "Unknown";
            // Name lookup order: the player's in-world name, then CharacterName from the NBT, then
            // the literal "Unknown".
            if (mc.f_91073_ != null) {
               Player targetPlayer = mc.f_91073_.m_46003_(targetUUID);
               if (targetPlayer != null) {
                  targetName = targetPlayer.m_7755_().getString();
               }
            }
            // Fallback to name from NBT if player not found in level
            if ("Unknown".equals(targetName) && data.m_128441_("CharacterName")) {
               // "Unknown" acts as the not-found marker, so a player whose in-world name is
               // exactly "Unknown" also takes this path.
               String nbtName = data.m_128461_("CharacterName");
               if (nbtName != null && !nbtName.isEmpty()) {
                  targetName = nbtName;
               }
            }

            // Replaces whatever screen is currently open.
            mc.m_91152_(new AdminPanelScreen(targetUUID, targetName));
         }
      }
   }
   
   /**
    * Handle character data synchronization in view-only mode
    * Opens PlayerViewScreen which is read-only
    */
   public static void handleSyncCharacterDataViewOnly(CompoundTag data) {
      // A null part means the cached Curios data and layout are left as they were.
      handleSyncCharacterDataViewOnly(data, null, null);
   }

   /**
    * Handle view-only character data + Curios data synchronization from server
    */
   public static void handleSyncCharacterDataViewOnly(CompoundTag data, CompoundTag curiosData) {
      handleSyncCharacterDataViewOnly(data, curiosData, null);
   }

   /**
    * Handle view-only character data + Curios data + layout synchronization from server
    */
   public static void handleSyncCharacterDataViewOnly(CompoundTag data, CompoundTag curiosData, CompoundTag curiosLayout) {
      if (data != null) {
         // Extract the target player UUID if present
         UUID targetUUID = data.m_128441_("PlayerUUID") ? data.m_128342_("PlayerUUID") : null;

         // Cache the data
         ClientCharacterDataCache.setData(data);
         if (curiosData != null) {
            ClientCharacterDataCache.setCuriosData(curiosData);
         }
         if (curiosLayout != null) {
            CuriosLayout.setServerLayout(curiosLayout);
         }

         // For the local player's own UUID, the data is only cached and no screen is opened.
         Minecraft mc = Minecraft.m_91087_();

         // Only open if we're viewing another player's data
         if (targetUUID != null && mc.f_91074_ != null && !targetUUID.equals(mc.f_91074_.m_20148_())) {
            // Don't re-open if view screen is already open for this player
            if (mc.f_91080_ instanceof PlayerViewScreen viewScreen) {
               // The cache was already updated above, so no new screen is created for the same
               // target.
               if (targetUUID.equals(viewScreen.getTargetPlayerUUID())) {
                  // Data updated by setData above
                  return;
               }
            }

            // Try to get name from level, or from NBT data
            String targetName = "Unknown";
            if (mc.f_91073_ != null) {
               Player targetPlayer = mc.f_91073_.m_46003_(targetUUID);
               if (targetPlayer != null) {
                  targetName = targetPlayer.m_7755_().getString();
               }
            }
            // Fallback to name from NBT if player not found in level
            if ("Unknown".equals(targetName) && data.m_128441_("CharacterName")) {
               String nbtName = data.m_128461_("CharacterName");
               if (nbtName != null && !nbtName.isEmpty()) {
                  // A non-empty CharacterName wins only when the in-world lookup produced
                  // "Unknown".
                  targetName = nbtName;
               }
            }

            // Use PlayerViewScreen for read-only view (not admin)
            mc.m_91152_(new PlayerViewScreen(targetUUID, targetName));
         }
      }
   }

   /**
    * Handle opening the base admin panel
    */
   public static void handleOpenBaseAdminPanel() {
      Minecraft mc = Minecraft.m_91087_();
      // Without f_91074_ the call is ignored.
      if (mc.f_91074_ == null) return;

      // Open the base admin panel
      mc.m_91152_(new BaseAdminPanelScreen(null));
   }
}
