package net.zenmetor.bellamod.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Client-side cache of all pending ability requests.
 */
public class ClientPendingAbilitiesCache {

   /**
    * Simple record for a pending ability request.
    */
   public record PendingAbility(
      UUID playerUUID,
      String playerName,
      UUID abilityId,
      String templateId,
      int level
   ) {}

   /**
    * Only ever replaced as a whole by set, never changed in place.
    */
   private static List<PendingAbility> pendingAbilities = new ArrayList<>();

   /**
    * Set the cached list of pending abilities.
    */
   public static void set(List<PendingAbility> list) {
      // The cache holds its own copy, so later edits to the caller's list do not reach it.
      pendingAbilities = new ArrayList<>(list);
   }

   /**
    * Get the cached list of pending abilities.
    */
   public static List<PendingAbility> get() {
      // A read-only view of the current list. After a later set, an older view still shows the
      // previous list.
      return Collections.unmodifiableList(pendingAbilities);
   }

   /**
    * Check if the cache is empty.
    */
   public static boolean isEmpty() {
      return pendingAbilities == null || pendingAbilities.isEmpty();
   }
}
