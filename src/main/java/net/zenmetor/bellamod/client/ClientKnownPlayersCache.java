package net.zenmetor.bellamod.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Client-side cache of all known players with their online/offline status.
 */
public class ClientKnownPlayersCache {

   /**
    * Simple record for a known player entry.
    */
   public record KnownPlayer(UUID uuid, String name, boolean online) {}

   /**
    * Only ever replaced as a whole by set, never changed in place.
    */
   private static List<KnownPlayer> players = new ArrayList<>();

   /**
    * Set the cached list of known players.
    */
   public static void set(List<KnownPlayer> list) {
      // The cache holds its own copy, so later edits to the caller's list do not reach it.
      players = new ArrayList<>(list);
   }

   /**
    * Get the cached list of known players.
    */
   public static List<KnownPlayer> get() {
      // A read-only view of the current list. After a later set, an older view still shows the
      // previous list.
      return Collections.unmodifiableList(players);
   }

   /**
    * Check if the cache is empty.
    */
   public static boolean isEmpty() {
      return players == null || players.isEmpty();
   }
}
