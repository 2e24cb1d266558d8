/*
 * Keeps the ability template JSON files in the server data folder in step with the template
 * registry and with stored characters. copyDefaultTemplates seeds the folder from bundled
 * resources without overwriting files that already exist, and saveTemplate writes a single
 * template through its codec. handleDeletedAbilities compares the registry with the ids from
 * getTemplateIdsFromFiles. For each non-custom template with no file, it strips matching abilities
 * from every character, refunds their cost as skill points, saves the character and then removes
 * the template from the registry.
 */
package net.zenmetor.bellamod.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;
import net.zenmetor.bellamod.BellaMod;
import net.zenmetor.bellamod.data.AbilityTemplate;
import net.zenmetor.bellamod.data.AbilityTemplateManager;
import net.zenmetor.bellamod.data.CharacterAbility;
import net.zenmetor.bellamod.data.CharacterDataManager;
import net.zenmetor.bellamod.data.PlayerCharacterData;

/**
 * Utility class for managing ability template files.
 * Handles saving, copying and cleanup of ability templates in the server data folder.
 */
public class AbilityTemplateFileManager {
    /**
     * The leading slash added when this is used makes Class.getResourceAsStream look the path up
     * from the jar root.
     */
    private static final String RESOURCE_PATH = "data/bellamod/bellamod/ability_templates/";
    /**
     * Resolved against the directory from server.m_6237_.
     */
    private static final String SERVER_DATA_PATH = "data/bellamod/ability_templates/";
    public static Path getServerAbilitiesDir(MinecraftServer server) {
        return server.m_6237_().toPath().resolve(SERVER_DATA_PATH);
    }
    /**
     * Saves an ability template to a JSON file in the server data folder.
     */
    public static Path saveTemplate(MinecraftServer server, AbilityTemplate template) {
        Path abilitiesDir = getServerAbilitiesDir(server);
        try {
            Files.createDirectories(abilitiesDir);

            // Serialize with the codec
            DataResult<JsonElement> result = AbilityTemplate.CODEC.encodeStart(JsonOps.INSTANCE, template);

            // An empty result means the codec failed; the method returns null, so callers must
            // check for null.
            if (result.result().isEmpty()) {
                BellaMod.LOGGER.warn("Failed to encode ability template {}: {}", template.getId(), result.error());
                return null;
            }

            JsonElement json = result.result().get();

            // Pretty print with Gson
            Gson gson = new GsonBuilder().setPrettyPrinting().create();
            String pretty = gson.toJson(json);

            // The file is named after the template id, so saving the same id again truncates and
            // replaces that file.
            Path targetFile = abilitiesDir.resolve(template.getId() + ".json");
            Files.writeString(targetFile, pretty, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
            return targetFile;
        } catch (Exception e) {
            // Any exception, I/O included, also ends in a null return.
            BellaMod.LOGGER.error("Error saving ability template {}", template.getId(), e);
            return null;
        }
    }

    /**
     * Copies default ability templates from mod resources to server data folder.
     */
    public static void copyDefaultTemplates(MinecraftServer server) {
        Path serverDir = server.m_6237_().toPath();
        Path abilitiesDir = serverDir.resolve(SERVER_DATA_PATH);
        try {
            Files.createDirectories(abilitiesDir);
            // Only these names are copied; a new bundled template file is never copied unless it
            // is added to this list.
            String[] defaultTemplates = {"adaptation_climbing.json", "adaptation_lockpicking.json",
                    "adaptation_pickpocket.json", "adaptation_riding.json", "adaptation_stealth.json",
                    "adaptation_survival.json", "adaptation_swimming.json", "adaptation_tracking.json",
                    "craft_alchemy.json", "craft_blacksmithing.json", "craft_cooking.json",
                    "craft_enchanting.json", "craft_jewelry.json", "craft_leatherworking.json",
                    "craft_tailoring.json", "craft_woodworking.json", "defensive_armor_heavy.json",
                    "defensive_armor_light.json", "defensive_block.json", "defensive_dodge.json",
                    "defensive_shield.json", "magic_alteration.json", "magic_conjuration.json",
                    "magic_destruction.json", "magic_healing.json", "magic_illusion.json",
                    "magic_knowledge.json", "magic_protection.json", "magic_rejection.json",
                    "magic_telekinesis.json", "offensive_axe.json", "offensive_bow.json",
                    "offensive_crossbow.json", "offensive_dagger.json", "offensive_mace.json",
                    "offensive_spear.json", "offensive_sword_one_handed.json",
                    "offensive_sword_two_handed.json", "offensive_unarmed.json",
                    "science_astronomy.json", "science_engineering.json", "science_herbalism.json",
                    "science_history.json", "science_linguistics.json", "science_mathematics.json",
                    "science_medicine.json"};

            int copied = 0;
            for (String filename : defaultTemplates) {
                Path targetFile = abilitiesDir.resolve(filename);
                // Existing files are left untouched, but a default file that was deleted is copied
                // back the next time this runs.
                if (!Files.exists(targetFile)) {
                    String resourcePath = "/" + RESOURCE_PATH + filename;
                    try (InputStream is = AbilityTemplateFileManager.class.getResourceAsStream(resourcePath)) {
                        // A missing resource skips only that file.
                        if (is == null) {
                            BellaMod.LOGGER.warn("Resource not found in mod jar: {}", resourcePath);
                            continue;
                        }
                        // REPLACE_EXISTING covers a file that appears between the exists check and
                        // the copy.
                        Files.copy(is, targetFile, StandardCopyOption.REPLACE_EXISTING);
                        copied++;
                        BellaMod.LOGGER.info("Copied default template: {}", filename);
                    } catch (Exception e) {
                        BellaMod.LOGGER.warn("Failed to copy template {}: {}", filename, e.getMessage());
                    }
                }
            }
            if (copied > 0) {
                BellaMod.LOGGER.info("Copied {} default ability templates to server data folder", copied);
            }
        } catch (IOException e) {
            BellaMod.LOGGER.error("Error copying default templates", e);
        }
    }
    /**
     * Handles deleted non-custom ability templates by removing them from player data and refunding skill points.
     */
    public static void handleDeletedAbilities(MinecraftServer server) {
        Path serverDir = server.m_6237_().toPath();
        Path abilitiesDir = serverDir.resolve(SERVER_DATA_PATH);
        // Returning here keeps a missing folder from being read as every template deleted, since
        // getTemplateIdsFromFiles would return an empty set.
        if (!Files.exists(abilitiesDir)) {
            return;
        }
        AbilityTemplateManager manager = AbilityTemplateManager.getInstance();
        Collection<AbilityTemplate> allTemplates = manager.getAll();
        Set<String> fileTemplateIds = getTemplateIdsFromFiles(server);
        List<String> deletedTemplateIds = new ArrayList<>();
        for (AbilityTemplate template : allTemplates) {
            // Custom templates never count as deleted; for example, a non-custom
            // "offensive_sword_one_handed" with no file of that id is added to the list.
            if (!template.isCustom() && !fileTemplateIds.contains(template.getId())) {
                deletedTemplateIds.add(template.getId());
            }
        }
        if (deletedTemplateIds.isEmpty()) {
            return;
        }
        BellaMod.LOGGER.info("Detected {} deleted ability templates: {}",
                deletedTemplateIds.size(), deletedTemplateIds);
        CharacterDataManager dataManager = CharacterDataManager.getInstance();
        // Single-element arrays let the forEach lambda update the totals, which plain local ints
        // would not allow.
        int[] totalRefunded = {0};
        int[] playersAffected = {0};

        // Get the bellamod_characters directory from the world folder
        Path characterDataDir = server.m_129843_(LevelResource.f_78182_).resolve("bellamod_characters");
        if (!Files.exists(characterDataDir)) {
            BellaMod.LOGGER.warn("Character data directory not found: {}", characterDataDir);
        } else try (Stream<Path> playerFiles = Files.walk(characterDataDir)) {
            playerFiles
                    .filter(file -> Files.isRegularFile(file))
                    .filter(p -> p.toString().endsWith(".json"))
                    .forEach(playerFile -> {
                        try {
                            String filename = playerFile.getFileName().toString();
                            // Drops the five-character ".json" suffix to get the UUID text; a name
                            // that is not a UUID throws, and the catch below skips that file.
                            String uuidStr = filename.substring(0, filename.length() - 5);
                            UUID playerUUID = UUID.fromString(uuidStr);
                            // The file content is not read here; the player's data comes from the
                            // data manager by UUID.
                            PlayerCharacterData playerData = dataManager.getOrCreateData(playerUUID);
                            boolean playerAffected = false;
                            int refundedForPlayer = 0;
                            // Matches are collected first and removed after the loop, so the
                            // ability list is not changed while it is being iterated.
                            List<CharacterAbility> abilitiesToRemove = new ArrayList<>();
                            for (CharacterAbility ability : playerData.getAbilities()) {
                                String templateId = ability.getTemplateId();
                                if (deletedTemplateIds.contains(templateId)) {
                                    abilitiesToRemove.add(ability);
                                    // The refund is the sum of the removed costs; for example,
                                    // abilities costing 3 and 5 add 8 skill points.
                                    refundedForPlayer += ability.getCost();
                                    playerAffected = true;
                                }
                            }
                            if (playerAffected) {
                                for (CharacterAbility ability : abilitiesToRemove) {
                                    playerData.removeAbility(ability.getId());
                                }
                                playerData.setAvailableSkillPoints(playerData.getAvailableSkillPoints() + refundedForPlayer);
                                // Stats are recalculated after both removal and refund and before
                                // saving, so the saved data reflects both.
                                playerData.recalculateStats();
                                dataManager.saveData(playerUUID);
                                totalRefunded[0] += refundedForPlayer;
                                playersAffected[0]++;
                                BellaMod.LOGGER.info("Removed deleted abilities from player {} and refunded {} skill points",
                                        playerUUID, refundedForPlayer);
                            }
                        } catch (Exception e) {
                            // An error only skips this player file; the walk goes on with the
                            // rest.
                            BellaMod.LOGGER.warn("Error processing player file {}: {}",
                                    playerFile, e.getMessage());
                        }
                    });
        } catch (IOException e) {
            BellaMod.LOGGER.error("Error scanning character data directory", e);
        }
        if (playersAffected[0] > 0) {
            BellaMod.LOGGER.info("Handled deleted abilities: {} players affected, {} total skill points refunded",
                    playersAffected[0], totalRefunded[0]);
        }
        // Registry removal runs even when the character folder is missing or could not be scanned,
        // and in that case no refunds are made.
        AbilityTemplateManager templateManager = AbilityTemplateManager.getInstance();
        for (String deletedId : deletedTemplateIds) {
            templateManager.remove(deletedId);
            BellaMod.LOGGER.info("Removed deleted template from manager: {}", deletedId);
        }
    }

    /**
     * Gets a set of ability template IDs from server data files.
     */
    public static Set<String> getTemplateIdsFromFiles(MinecraftServer server) {
        Path serverDir = server.m_6237_().toPath();
        Path abilitiesDir = serverDir.resolve(SERVER_DATA_PATH);
        Set<String> templateIds = new HashSet<>();
        if (!Files.exists(abilitiesDir)) {
            return templateIds;
        }

        try (Stream<Path> templateFiles = Files.walk(abilitiesDir)) {
            templateFiles
                    .filter(file -> Files.isRegularFile(file))
                    .filter(p -> p.toString().endsWith(".json"))
                    .forEach(jsonFile -> {
                        try {
                            String content = Files.readString(jsonFile);
                            JsonElement json = new Gson().fromJson(content, JsonElement.class);

                            // A file whose JSON is not an object contributes no id at all.
                            if (json.isJsonObject()) {
                                JsonObject obj = json.getAsJsonObject();
                                if (obj.has("id")) {
                                    // The id field wins over the file name, so a file "foo.json"
                                    // containing an id of "bar" yields "bar".
                                    String templateId = obj.get("id").getAsString();
                                    templateIds.add(templateId);
                                } else {
                                    String filename = jsonFile.getFileName().toString();
                                    String templateId = filename.substring(0, filename.length() - 5);
                                    templateIds.add(templateId);
                                    BellaMod.LOGGER.warn("Template file {} missing 'id' field, using filename: {}",
                                            jsonFile, templateId);
                                }
                            }
                        } catch (Exception e) {
                            // A file that cannot be read or parsed still counts by its name, so
                            // its template is not treated as deleted.
                            String filename = jsonFile.getFileName().toString();
                            String templateId = filename.substring(0, filename.length() - 5);
                            templateIds.add(templateId);
                            BellaMod.LOGGER.warn("Error parsing template file {}, using filename: {}",
                                    jsonFile, templateId);
                        }
                    });
        } catch (IOException e) {
            BellaMod.LOGGER.error("Error scanning template files", e);
        }
        return templateIds;
    }
}
