// Stand-in for Minecraft 1.20.1 (the game, not served here): names and UUIDs of every player who has
// logged in, kept in <server dir>/usercache.json so offline players stay known.
package net.minecraft.server.players;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

public class GameProfileCache {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private final Path file;
    private final Map<UUID, GameProfile> byId = new LinkedHashMap<>();

    public GameProfileCache(Path file) {
        this.file = file;
        if (Files.isRegularFile(file)) {
            try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                for (JsonElement e : JsonParser.parseReader(r).getAsJsonArray()) {
                    JsonObject o = e.getAsJsonObject();
                    GameProfile p = new GameProfile(UUID.fromString(o.get("uuid").getAsString()), o.get("name").getAsString());
                    byId.put(p.getId(), p);
                }
            } catch (IOException | RuntimeException ex) {
                throw new IllegalStateException("Cannot read " + file, ex);
            }
        }
    }

    /** Remembers (or renames) a profile and saves the file. */
    public void add(GameProfile profile) {
        byId.put(profile.getId(), profile);
        // Entries hold only name and uuid and never expire, unlike the game's cache, whose entries
        // also store an expiresOn date.
        JsonArray arr = new JsonArray();
        for (GameProfile p : byId.values()) {
            JsonObject o = new JsonObject();
            o.addProperty("name", p.getName());
            o.addProperty("uuid", p.getId().toString());
            arr.add(o);
        }
        try {
            Files.createDirectories(file.toAbsolutePath().getParent());
            Files.writeString(file, GSON.toJson(arr), StandardCharsets.UTF_8);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    /** get(UUID) */
    public Optional<GameProfile> m_11002_(UUID id) {
        return Optional.ofNullable(byId.get(id));
    }

    /** By name, ignoring case. */
    public Optional<GameProfile> get(String name) {
        // A name not yet cached gives empty here, whereas the game's cache asks its profile
        // repository for an unknown name.
        return byId.values().stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst();
    }
}
