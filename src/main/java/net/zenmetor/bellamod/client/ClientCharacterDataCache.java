package net.zenmetor.bellamod.client;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nonnull;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.zenmetor.bellamod.data.PlayerCharacterData;
import net.zenmetor.bellamod.util.CuriosSnapshotUtil;

/**
 * Client-side cache for player character data.
 * Stores data received from server.
 */
public class ClientCharacterDataCache {
   /**
    * Null until setData runs, and again after clear or a mismatched clearDataIfNot. hasData tests
    * exactly this.
    */
   private static PlayerCharacterData data;
   /**
    * Never null: the setter and clear both substitute an empty tag.
    */
   private static CompoundTag curiosData = new CompoundTag();
   private static boolean isLoading = false;
   /**
    * Every access synchronizes on this list.
    */
   private static final List<Runnable> pendingCallbacks = new ArrayList<>();
   
   /**
    * Check if data is available
    */
   public static boolean hasData() {
      return data != null;
   }

   /**
    * Build Curios snapshot directly from the current local player state.
    */
   public static void refreshCuriosFromLocalPlayer() {
      Minecraft mc = Minecraft.m_91087_();
      if (mc.f_91074_ != null) {
         setCuriosData(CuriosSnapshotUtil.createSnapshot(mc.f_91074_));
      }
   }
   
   /**
    * Check if data is currently being loaded
    */
   public static boolean isLoading() {
      return isLoading;
   }
   
   /**
    * Get the cached character data
    */
   public static PlayerCharacterData getData() {
      return data;
   }

   /**
    * Get a copy of the cached Curios data.
    */
   public static CompoundTag getCuriosData() {
      return curiosData.m_6426_();
   }

   /**
    * Update cached Curios data.
    */
   public static void setCuriosData(CompoundTag tag) {
      // A null argument is stored as an empty tag, so getCuriosData always has a tag to work from.
      curiosData = tag == null ? new CompoundTag() : tag.m_6426_();
   }
   
   /**
    * Request data from server if not available, then run callback
    * @param onDataLoaded Callback to run when data is available
    * @param requestData Runnable to request data from server (typically sends packet)
    */
   public static void ensureDataLoaded(@Nonnull Runnable onDataLoaded, @Nonnull Runnable requestData) {
      // A sheet of another player (left by a view) does not count as loaded.
      Minecraft mc = Minecraft.m_91087_();
      if (mc.f_91074_ != null) {
         clearDataIfNot(mc.f_91074_.m_20148_());
      }
      // With data already present, the callback runs immediately on the caller's thread and no
      // request is sent.
      if (hasData()) {
         // Data already available, run callback immediately
         onDataLoaded.run();
         return;
      }
      
      // Add callback to pending queue
      synchronized (pendingCallbacks) {
         pendingCallbacks.add(onDataLoaded);
      }
      
      // Start loading if not already loading
      if (!isLoading) {
         // Only the first caller while nothing is loading sends a request. Later callers just
         // queue their callbacks and all of them run together in setData.
         isLoading = true;
         requestData.run();
      }
   }
   
   /**
    * Called when data is received from server
    */
   public static void setData(@Nonnull CompoundTag tag) {
      // Extract PlayerUUID from the NBT to maintain consistency
      UUID uuid = tag.m_128441_("PlayerUUID") 
            ? tag.m_128342_("PlayerUUID") 
            : new UUID(0, 0);
      
      // The object is fully deserialized before being assigned, so getData never returns a
      // half-filled instance.
      PlayerCharacterData d = new PlayerCharacterData(uuid);
      d.deserializeNBT(tag);
      data = d;
      
      // Cleared before the callbacks run, and data is already set. A callback that calls
      // ensureDataLoaded therefore runs at once instead of adding to the list being iterated.
      isLoading = false;
      
      // Run all pending callbacks
      synchronized (pendingCallbacks) {
         for (Runnable callback : pendingCallbacks) {
            callback.run();
         }
         pendingCallbacks.clear();
      }
   }
   
   /**
    * Clear cached data.
    */
   public static void clear() {
      // Queued callbacks are dropped without running. With isLoading reset, the next
      // ensureDataLoaded sends a fresh request.
      data = null;
      curiosData = new CompoundTag();
      isLoading = false;
      synchronized (pendingCallbacks) {
         pendingCallbacks.clear();
      }
   }

   /**
    * Clear cached data if it doesn't match the expected player UUID
    * @param expectedPlayerUUID The UUID that is expected; if null, no validation is performed
    */
   public static void clearDataIfNot(UUID expectedPlayerUUID) {
      // A null expected UUID or no cached data makes this a no-op.
      if (expectedPlayerUUID != null && data != null) {
         if (!expectedPlayerUUID.equals(data.getPlayerUUID())) {
            // Only the character data is dropped. Curios data, the loading flag and queued
            // callbacks keep their current state.
            data = null;
         }
      }
   }
}
