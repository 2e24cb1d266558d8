package net.zenmetor.bellamod.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;
import net.zenmetor.bellamod.BellaMod;

/**
 * Manager for loading, saving, and caching character data per player
 */
public class CharacterDataManager {

    private static final String DATA_FOLDER = "bellamod_characters";
    private static CharacterDataManager INSTANCE;
    /**
     * Cache keyed by player UUID. Entries stay here until unloadData removes them or the next
     * server start clears them, and saveAll writes every entry still held.
     */
    private final Map<UUID, PlayerCharacterData> characterData = new HashMap<>();
    private MinecraftServer server;
    private File dataFolder;

    private CharacterDataManager() {
    }

    /**
     * Lazily creates the single shared instance on first call.
     */
    public static CharacterDataManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new CharacterDataManager();
        }
        return INSTANCE;
    }

    /**
     * Initialize the manager with server reference
     */
    public void initialize(MinecraftServer server) {
        // Must run before any load or save, because every per-player file path is resolved against
        // dataFolder.
        this.server = server;
        // Sheets cached by a previous server (another world) must not be read or saved here.
        characterData.clear();
        this.dataFolder = new File(server.m_129843_(LevelResource.f_78182_).toFile(), DATA_FOLDER);
        if (!dataFolder.exists()) {
            dataFolder.mkdirs();
        }
        BellaMod.LOGGER.info("Character Data Manager initialized at: {}", dataFolder.getAbsolutePath());
    }

    /**
     * Get or create character data for a player
     */
    public PlayerCharacterData getOrCreateData(UUID playerUUID) {
        // Only the first access for a UUID reads from disk. Later calls return the cached object
        // even if the file has changed since.
        if (!characterData.containsKey(playerUUID)) {
            // Try to load from disk
            PlayerCharacterData data = loadFromDisk(playerUUID);
            // Null covers both a missing file and a failed read. After a failed read the empty
            // profile is not cached, so no save overwrites the file, and the next call reads again.
            if (data == null && (getPlayerJsonFile(playerUUID).exists() || getPlayerDatFile(playerUUID).exists())) {
                return new PlayerCharacterData(playerUUID);
            }
            if (data == null) {
                // Create new data
                data = new PlayerCharacterData(playerUUID);
                BellaMod.LOGGER.info("Created new character data for player: {}", playerUUID);
            } else {
                BellaMod.LOGGER.info("Loaded character data for player: {}", playerUUID);
            }
            characterData.put(playerUUID, data);
        }
        return characterData.get(playerUUID);
    }

    /**
     * Get character data if it exists (does not create new)
     */
    public PlayerCharacterData getData(UUID playerUUID) {
        return characterData.get(playerUUID);
    }

    /**
     * Set character data for a player
     */
    public void setData(UUID playerUUID, PlayerCharacterData data) {
        // Replaces any cached entry without writing to disk. Call saveData to persist it.
        characterData.put(playerUUID, data);
    }

    /**
     * Save character data for a player to disk
     */
    public void saveData(UUID playerUUID) {
        // Only cached entries are saved. A UUID that was never loaded, or was already unloaded, is
        // skipped silently.
        PlayerCharacterData data = characterData.get(playerUUID);
        if (data != null) {
            saveToDisk(data);
        }
    }

    /**
     * Save all character data
     */
    public void saveAll() {
        BellaMod.LOGGER.info("Saving all character data...");
        for (PlayerCharacterData data : characterData.values()) {
            saveToDisk(data);
        }
        BellaMod.LOGGER.info("Saved {} character profiles", characterData.size());
    }

    /**
     * Save character data to disk as JSON
     */
    private void saveToDisk(PlayerCharacterData data) {
        try {
            // The file is named after the UUID, e.g. 123e4567-e89b-12d3-a456-426614174000.json
            // inside dataFolder.
            File jsonFile = getPlayerJsonFile(data.getPlayerUUID());
            jsonFile.getParentFile().mkdirs();

            // Serialize to JSON
            JsonObject json = data.serializeJSON();

            // Write JSON with pretty printing
            Gson gson = new GsonBuilder().setPrettyPrinting().create();
            String jsonString = gson.toJson(json);
            // TRUNCATE_EXISTING ensures that shorter new JSON fully replaces longer old content
            // instead of leaving trailing bytes.
            Files.writeString(jsonFile.toPath(), jsonString, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);

            // This is reached only if the JSON write did not throw, so the .dat file is never
            // removed before its replacement exists.
            File oldDatFile = getPlayerDatFile(data.getPlayerUUID());
            if (oldDatFile.exists()) {
                // Delete old .dat file after successful JSON save
                try {
                    oldDatFile.delete();
                    BellaMod.LOGGER.info("Migrated character data from .dat to .json for {}", data.getPlayerUUID());
                } catch (Exception e) {
                    BellaMod.LOGGER.warn("Could not delete old .dat file for {}", data.getPlayerUUID(), e);
                }
            }
        } catch (IOException e) {
            // Failures are logged, not rethrown, so saveAll carries on with the remaining
            // profiles.
            BellaMod.LOGGER.error("Failed to save character data for {}", data.getPlayerUUID(), e);
        }
    }

    /**
     * Load character data from disk
     */
    private PlayerCharacterData loadFromDisk(UUID playerUUID) {
        // Try JSON first (new format)
        File jsonFile = getPlayerJsonFile(playerUUID);
        // JSON takes precedence when both files exist. The .dat file is used only when there is no
        // JSON or reading it threw IOException.
        if (jsonFile.exists()) {
            try {
                String jsonString = Files.readString(jsonFile.toPath());
                return PlayerCharacterData.fromJSONString(jsonString, playerUUID);
            } catch (IOException e) {
                BellaMod.LOGGER.error("Failed to load JSON character data for {}", playerUUID, e);
            }
        }

        // Fall back to NBT format (old format for migration)
        File datFile = getPlayerDatFile(playerUUID);
        if (datFile.exists()) {
            try {
                CompoundTag tag = NbtIo.m_128937_(datFile);
                PlayerCharacterData data = new PlayerCharacterData(playerUUID);
                data.deserializeNBT(tag);

                // Auto-migrate to JSON
                saveToDisk(data);
                BellaMod.LOGGER.info("Migrated character data from .dat to .json for {}", playerUUID);

                return data;
            } catch (IOException e) {
                BellaMod.LOGGER.error("Failed to load NBT character data for {}", playerUUID, e);
                return null;
            }
        }

        return null;
    }

    /**
     * Get the JSON file for a player's character data (new format)
     */
    private File getPlayerJsonFile(UUID playerUUID) {
        return new File(dataFolder, playerUUID.toString() + ".json");
    }

    /**
     * Get the .dat file for a player's character data (old format for migration)
     */
    private File getPlayerDatFile(UUID playerUUID) {
        return new File(dataFolder, playerUUID.toString() + ".dat");
    }

    /**
     * Unload character data from memory (not from disk)
     */
    public void unloadData(UUID playerUUID) {
        // Any changes not yet saved are lost. Call saveData first to keep them.
        characterData.remove(playerUUID);
    }

    /**
     * Get a copy of all loaded character data
     */
    public Map<UUID, PlayerCharacterData> getAllLoadedData() {
        // Shallow copy: the map can be changed freely, but its values are the same cached objects.
        return new HashMap<>(characterData);
    }
}
