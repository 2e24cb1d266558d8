/*
 * Keeps a saved list of submitted ability requests, keyed by player and template, so callers can
 * tell whether the same request went out within the last hour. getInstance builds the single
 * instance on first use; its constructor creates a bellamod folder under the game directory and
 * loads ability_requests.json from it. addRequest replaces any entry for the same player and
 * template pair, and clearExpired drops entries that are an hour old or older. Both then rewrite
 * the whole file, while hasRecentRequest only reads memory.
 */
package net.zenmetor.bellamod.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.zenmetor.bellamod.BellaMod;

/**
 * Cache for submitted ability requests.
 * Stores player/template IDs and timestamps to prevent duplicate submissions.
 * Requests expire after 1 hour.
 */
public class AbilityRequestCache {
   private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
   /**
    * 60 * 60 * 1000 = 3,600,000 ms; the int product fits without overflow and is widened to long.
    */
   private static final long CACHE_DURATION_MS = 60 * 60 * 1000; // 1 hour
   
   private static AbilityRequestCache instance;
   
   private final File cacheFile;
   /**
    * loadCache replaces this list outright; addRequest keeps at most one entry per player and
    * template pair.
    */
   private List<CachedRequest> requests = new ArrayList<>();
   
   private AbilityRequestCache() {
      // Get the game's directory
      Path gameDir = Minecraft.m_91087_().f_91069_.toPath();
      Path cacheDir = gameDir.resolve("bellamod");
      
      try {
         // If this fails, the error is only logged and construction continues; later saves then
         // fail and are logged too.
         Files.createDirectories(cacheDir);
      } catch (IOException e) {
         BellaMod.LOGGER.error("Failed to create cache directory", e);
      }
      
      this.cacheFile = cacheDir.resolve("ability_requests.json").toFile();
      // cacheFile must be assigned first, because loading can call clearExpired, which saves to
      // it.
      loadCache();
   }
   
   public static AbilityRequestCache getInstance() {
      if (instance == null) {
         instance = new AbilityRequestCache();
      }
      return instance;
   }
   
   /**
    * Add a submitted request to the cache
    */
   public void addRequest(UUID playerId, String templateId, int level, boolean isLevelUp) {
      // Remove any existing request for the same player and template
      requests.removeIf(r -> r.playerId.equals(playerId) && r.templateId.equals(templateId));
      
      // Add new request
      CachedRequest request = new CachedRequest(playerId, templateId, level, isLevelUp, System.currentTimeMillis());
      requests.add(request);
      // The list is saved at once so that a restart still sees the submission.
      saveCache();
   }
   
   /**
    * Check if there's a recent request for this player and template
    */
   public boolean hasRecentRequest(UUID playerId, String templateId) {
      long now = System.currentTimeMillis();
      // The check is strictly less-than, so a request exactly 3,600,000 ms old is no longer
      // recent; this matches the >= removal in clearExpired. For example, timestamp 1,000 and now
      // 3,601,000 gives 3,600,000, so the result is false.
      return requests.stream()
            .anyMatch(r -> r.playerId.equals(playerId) && 
                          r.templateId.equals(templateId) &&
                          (now - r.timestamp) < CACHE_DURATION_MS);
   }
   
   /**
    * Remove expired requests from cache
    */
   public void clearExpired() {
      long now = System.currentTimeMillis();
      requests.removeIf(r -> (now - r.timestamp) >= CACHE_DURATION_MS);
      // The file is saved even when nothing was removed.
      saveCache();
   }
   
   private void loadCache() {
      if (!cacheFile.exists()) {
         this.requests = new ArrayList<>();
         return;
      }
      
      // Any failure here, such as bad JSON, a missing field or a malformed UUID, falls to the
      // catch below. That empties the list, including entries parsed before the error.
      try (FileReader reader = new FileReader(cacheFile)) {
         JsonObject root = GSON.fromJson(reader, JsonObject.class);
         JsonArray requestsArray = root.getAsJsonArray("requests");
         
         this.requests = new ArrayList<>();
         
         if (requestsArray != null) {
            for (JsonElement element : requestsArray) {
               JsonObject obj = element.getAsJsonObject();
               UUID playerId = UUID.fromString(obj.get("playerId").getAsString());
               String templateId = obj.get("templateId").getAsString();
               int level = obj.get("level").getAsInt();
               boolean isLevelUp = obj.get("isLevelUp").getAsBoolean();
               long timestamp = obj.get("timestamp").getAsLong();
               
               requests.add(new CachedRequest(playerId, templateId, level, isLevelUp, timestamp));
            }
         }
         
         // Clear expired requests on load
         clearExpired();
      } catch (Exception e) {
         BellaMod.LOGGER.error("Failed to load ability request cache", e);
         this.requests = new ArrayList<>();
      }
   }
   
   private void saveCache() {
      // FileWriter truncates the file on open, so each save writes the full current list.
      try (FileWriter writer = new FileWriter(cacheFile)) {
         JsonObject root = new JsonObject();
         JsonArray requestsArray = new JsonArray();
         
         for (CachedRequest request : requests) {
            JsonObject obj = new JsonObject();
            obj.addProperty("playerId", request.playerId.toString());
            obj.addProperty("templateId", request.templateId);
            obj.addProperty("level", request.level);
            obj.addProperty("isLevelUp", request.isLevelUp);
            obj.addProperty("timestamp", request.timestamp);
            requestsArray.add(obj);
         }
         
         root.add("requests", requestsArray);
         GSON.toJson(root, writer);
      } catch (Exception e) {
         BellaMod.LOGGER.error("Failed to save ability request cache", e);
      }
   }
   
   /**
    * A fixed record of one submission; its fields match the JSON keys that loadCache reads and
    * saveCache writes.
    */
   private static class CachedRequest {
      final UUID playerId;
      final String templateId;
      final int level;
      final boolean isLevelUp;
      final long timestamp;
      
      CachedRequest(UUID playerId, String templateId, int level, boolean isLevelUp, long timestamp) {
         this.playerId = playerId;
         this.templateId = templateId;
         this.level = level;
         this.isLevelUp = isLevelUp;
         this.timestamp = timestamp;
      }
   }
}
