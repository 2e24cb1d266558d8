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
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.server.MinecraftServer;
import net.zenmetor.bellamod.BellaMod;
import net.zenmetor.bellamod.data.RaceTemplate;

/**
 * Handles copying race templates from mod resources to server data folder
 * and saving modifications back to server files
 */
public class RaceTemplateFileManager {
    /**
     * This is a classpath path, read with a leading slash in copyDefaultTemplates.
     * SERVER_DATA_PATH is resolved against the server directory instead.
     */
    private static final String RESOURCE_PATH = "data/bellamod/bellamod/race_templates/";
    private static final String SERVER_DATA_PATH = "data/bellamod/race_templates/";

    /**
     * Get the server's data folder for race templates
     */
    public static Path getServerRacesDir(MinecraftServer server) {
        return server.m_6237_().toPath()
                .resolve(SERVER_DATA_PATH);
    }

    /**
     * Save a race template to the server's data folder.
     * This persists changes made by admins.
     */
    public static Path saveTemplate(MinecraftServer server, RaceTemplate template) {
        // Returns the written file, or null when encoding fails or any exception occurs. A file
        // with the same id is replaced.
        Path racesDir = getServerRacesDir(server);
        
        try {
            // Ensure directory exists
            Files.createDirectories(racesDir);
            
            // Encode template to JSON
            DataResult<JsonElement> result = 
                RaceTemplate.CODEC.encodeStart(JsonOps.INSTANCE, template);
            
            // An empty result means the codec reported an error, and that error is logged instead
            // of writing a partial file.
            if (result.result().isEmpty()) {
                BellaMod.LOGGER.warn("Failed to encode race template {}: {}", 
                    template.getId(), result.error());
                return null;
            }
            
            JsonElement json = result.result().get();
            String pretty = new GsonBuilder()
                .setPrettyPrinting()
                .create()
                .toJson(json);
            
            // Save to file (template id becomes filename)
            Path targetFile = racesDir.resolve(template.getId() + ".json");
            Files.writeString(targetFile, pretty, 
                StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
            
            return targetFile;
        } catch (Exception e) {
            BellaMod.LOGGER.error("Error saving race template {}", template.getId(), e);
            return null;
        }
    }

    /**
     * Copy all default race templates from mod jar to server's data folder,
     * overwriting existing files.
     * 
     * @param server The Minecraft server
     */
    public static void copyDefaultTemplates(MinecraftServer server) {
        Path serverDir = server.m_6237_().toPath();
        Path racesDir = serverDir.resolve(SERVER_DATA_PATH);

        try {
            // Create directory if it doesn't exist
            Files.createDirectories(racesDir);

            String[] defaultTemplates = {
                "human.json",
                "wood_elf.json",
                "high_elf.json",
                "dwarf.json",
                "drow.json"
            };

            int copied = 0;
            for (String filename : defaultTemplates) {
                Path targetFile = racesDir.resolve(filename);

                // Try to copy template from mod jar resources
                // Resources are bundled in the mod jar under /data/bellamod/bellamod/race_templates/
                String resourcePath = "/" + RESOURCE_PATH + filename;
                
                // try-with-resources closes the resource stream. A missing or failing file is
                // logged and skipped, so one bad template does not stop the others.
                try (InputStream is = RaceTemplateFileManager.class.getResourceAsStream(resourcePath)) {
                    if (is == null) {
                        BellaMod.LOGGER.warn("Resource not found in mod jar: {}", resourcePath);
                        continue;
                    }
                    
                    // Always overwrite default templates from mod resources
                    Files.copy(is, targetFile, StandardCopyOption.REPLACE_EXISTING);
                    copied++;
                    BellaMod.LOGGER.info("Copied default race template: {}", filename);
                } catch (Exception e) {
                    BellaMod.LOGGER.warn("Failed to copy template {}: {}", filename, e.getMessage());
                }
            }

            // The summary is logged only when at least one file was copied.
            if (copied > 0) {
                BellaMod.LOGGER.info("Copied {} default race templates to server data folder", copied);
            }

        } catch (IOException e) {
            BellaMod.LOGGER.error("Error copying default race templates", e);
        }
    }

    /**
     * Get all race template IDs by scanning the server data folder
     */
    public static Set<String> getTemplateIdsFromFiles(MinecraftServer server) {
        Path serverDir = server.m_6237_().toPath();
        Path racesDir = serverDir.resolve(SERVER_DATA_PATH);
        
        Set<String> templateIds = new HashSet<>();
        
        // A missing directory yields an empty set without logging anything.
        if (!Files.exists(racesDir)) {
            return templateIds;
        }
        
        try (Stream<Path> templateFiles = Files.walk(racesDir)) {
            templateFiles
                .filter(Files::isRegularFile)
                .filter(p -> p.toString().endsWith(".json"))
                .forEach(jsonFile -> {
                    try {
                        String content = Files.readString(jsonFile);
                        JsonElement json = new Gson()
                            .fromJson(content, JsonElement.class);
                        
                        // JSON that is not an object, such as an array, is skipped silently and
                        // contributes no id.
                        if (json.isJsonObject()) {
                            JsonObject obj = json.getAsJsonObject();
                            // Try to get the "id" field first, fallback to filename
                            if (obj.has("id")) {
                                String templateId = obj.get("id").getAsString();
                                templateIds.add(templateId);
                            } else {
                                String filename = jsonFile.getFileName().toString();
                                // Strips the 5-character ".json" suffix. "dwarf.json" becomes
                                // "dwarf".
                                String templateId = filename.substring(0, filename.length() - 5);
                                templateIds.add(templateId);
                                BellaMod.LOGGER.warn("Race template file {} missing 'id' field, using filename: {}", 
                                    jsonFile, templateId);
                            }
                        }
                    } catch (Exception parseError) {
                        // If JSON parsing fails, fall back to filename
                        String filename = jsonFile.getFileName().toString();
                        // Reached for unreadable or invalid JSON, and also when "id" is not a
                        // string.
                        String templateId = filename.substring(0, filename.length() - 5);
                        templateIds.add(templateId);
                        BellaMod.LOGGER.warn("Error parsing race template file {}, using filename: {}", 
                            jsonFile, templateId);
                    }
                });
        } catch (IOException e) {
            BellaMod.LOGGER.error("Error scanning race template files", e);
        }
        
        return templateIds;
    }
}
