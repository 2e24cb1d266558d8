/*
 * Keeps the server's working set of race templates in one in-memory map keyed by template ID,
 * reached through a lazily created singleton. populateFromRegistry rebuilds that map: it sets
 * aside templates flagged custom, clears the rest, puts the custom ones back, copies in datapack
 * registry entries whose IDs are not held by a custom template, then reads JSON files from the
 * server races folder as custom templates that replace datapack ones with the same ID. Other code
 * reads the result through get, has, getAll and size, and edits it with add and remove.
 */
package net.zenmetor.bellamod.data;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.zenmetor.bellamod.BellaMod;
import net.zenmetor.bellamod.util.RaceTemplateFileManager;

public class RaceTemplateManager {

    /**
     * Created on the first getInstance call; the same instance and map persist across populate
     * calls, which is what lets custom templates survive a reload.
     */
    private static RaceTemplateManager INSTANCE;
    private final Map<String, RaceTemplate> templates = new HashMap<>();

    private RaceTemplateManager() {
    }

    public static RaceTemplateManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new RaceTemplateManager();
        }
        return INSTANCE;
    }

    public void clear() {
        templates.clear();
        BellaMod.LOGGER.info("Cleared race templates");
    }

    /**
     * Null templates and null or blank IDs are logged and ignored. Otherwise the entry is inserted
     * or overwritten by ID whatever its isCustom flag, so callers that need custom precedence must
     * check first, as populateFromRegistry does.
     */
    public void add(RaceTemplate template) {
        if (template == null || template.getId() == null || template.getId().isBlank()) {
            BellaMod.LOGGER.warn("Attempted to register invalid race template");
            return;
        }
        templates.put(template.getId(), template);
        BellaMod.LOGGER.debug("Registered race template: {}", template.getId());
    }

    /**
     * Null or unknown IDs are ignored; the debug line appears only when an entry was actually
     * removed.
     */
    public void remove(String id) {
        if (id != null && templates.remove(id) != null) {
            BellaMod.LOGGER.debug("Removed race template: {}", id);
        }
    }

    /**
     * Returns null when no template has this ID.
     */
    public RaceTemplate get(String id) {
        return templates.get(id);
    }

    /**
     * The result is a read-only view backed by the map, so it reflects later adds and removes
     * instead of being a snapshot.
     */
    public Collection<RaceTemplate> getAll() {
        return Collections.unmodifiableCollection(templates.values());
    }

    /**
     * Reads straight from the ModRegistries.RACE_TEMPLATES registry without touching the map;
     * returns an empty list when the registry is absent, m_13562_() is not positive, or any
     * exception is thrown.
     */
    public Collection<RaceTemplate> getAllFromRegistry(MinecraftServer server) {
        try {
            Registry<RaceTemplate> registry = server.m_206579_().m_6632_(ModRegistries.RACE_TEMPLATES).orElse(null);
            if (registry != null && registry.m_13562_() > 0) {
                BellaMod.LOGGER.debug("Getting {} race templates from DataPackRegistry", registry.m_13562_());
                return registry.m_123024_().toList();
            }
        } catch (Exception e) {
            BellaMod.LOGGER.warn("Error getting race templates from registry", e);
        }
        return Collections.emptyList();
    }

    public void populateFromRegistry(MinecraftServer server) {
        // Store existing custom templates before clearing
        Map<String, RaceTemplate> customTemplates = new HashMap<>();
        for (Map.Entry<String, RaceTemplate> entry : templates.entrySet()) {
            if (entry.getValue().isCustom()) {
                customTemplates.put(entry.getKey(), entry.getValue());
            }
        }
        
        clear();
        
        // Restore custom templates
        for (Map.Entry<String, RaceTemplate> entry : customTemplates.entrySet()) {
            templates.put(entry.getKey(), entry.getValue());
        }
        
        try {
            BellaMod.LOGGER.info("Attempting to populate race templates from DataPackRegistry...");
            RegistryAccess.Frozen registryAccess = server.m_206579_();
            BellaMod.LOGGER.info("Registry access obtained");
            
            Optional<Registry<RaceTemplate>> registryOpt = registryAccess.m_6632_(ModRegistries.RACE_TEMPLATES);
            if (registryOpt.isPresent()) {
                Registry<RaceTemplate> registry = registryOpt.get();
                BellaMod.LOGGER.info("Registry found, size: {}", registry.m_13562_());
                
                if (registry.m_13562_() > 0) {
                    // Each registry entry is checked and added one at a time; an exception
                    // anywhere in this block stops the loop but the server-folder load still runs
                    // afterwards.
                    for (Map.Entry<ResourceKey<RaceTemplate>, RaceTemplate> entry : registry.m_6579_()) {
                        RaceTemplate template = entry.getValue();
                        ResourceKey<RaceTemplate> key = entry.getKey();
                        BellaMod.LOGGER.debug("Found race template: {} -> {}", key.m_135782_(), template.getId());
                        
                        // Ensure template has ID set from key
                        if (template.getId() == null || template.getId().isEmpty()) {
                            template.setId(key.m_135782_().toString());
                        }
                        
                        // Don't override custom templates with DataPack templates
                        if (templates.containsKey(template.getId()) && templates.get(template.getId()).isCustom()) {
                            BellaMod.LOGGER.debug("Skipping datapack template {} - custom template exists", template.getId());
                            continue;
                        }
                        
                        // Clearing the flag keeps a registry template from being preserved as
                        // custom on the next rebuild.
                        template.setCustom(false);
                        add(template);
                    }
                    // The datapack count is the map size minus the restored custom templates: with
                    // 2 restored and 5 registry entries under new IDs, size is 7 and the log
                    // reports 5.
                    BellaMod.LOGGER.info("Populated {} race templates from DataPackRegistry ({} custom preserved)", 
                        templates.size() - customTemplates.size(), customTemplates.size());
                } else {
                    BellaMod.LOGGER.warn("Registry exists but is empty! Check file location: data/bellamod/bellamod/race_templates/");
                }
            } else {
                BellaMod.LOGGER.warn("Registry not found! Is DataPackRegistryEvent.NewRegistry being called?");
            }
        } catch (Exception e) {
            BellaMod.LOGGER.error("Error populating from registry", e);
        }
        
        // Also load from server data folder
        loadFromServerDataFolder(server);
    }
    
    /**
     * Loads race templates from the server data folder.
     */
    private void loadFromServerDataFolder(MinecraftServer server) {
        Path racesDir = RaceTemplateFileManager.getServerRacesDir(server);
        
        // A missing folder means no files to read; the map keeps what the registry step produced.
        if (!Files.exists(racesDir)) {
            return; // No custom races to load
        }
        
        // Files.walk also descends into subdirectories, and try-with-resources closes the stream
        // when done.
        try (Stream<Path> raceFiles = Files.walk(racesDir)) {
            // A one-element array acts as a counter the lambda can increment, since a captured
            // local int must be effectively final.
            final int[] loaded = {0};
            
            raceFiles
                .filter(Files::isRegularFile)
                .filter(p -> p.toString().endsWith(".json"))
                .forEach(jsonFile -> {
                    // Each file has its own try, so one unreadable or malformed file is logged and
                    // skipped while the rest still load.
                    try {
                        String jsonContent = Files.readString(jsonFile);
                        JsonElement jsonElement = new Gson().fromJson(jsonContent, JsonElement.class);
                        
                        // Parse using Codec to create RaceTemplate
                        DataResult<RaceTemplate> result = 
                            RaceTemplate.CODEC.parse(JsonOps.INSTANCE, jsonElement);
                        
                        // Files go through the same CODEC as datapack entries, so id and name are
                        // required and all codec defaults apply.
                        if (result.result().isPresent()) {
                            RaceTemplate template = result.result().get();
                            // Add if not already present
                            if (!templates.containsKey(template.getId())) {
                                template.setCustom(true);
                                add(template);
                                loaded[0]++;
                                BellaMod.LOGGER.debug("Loaded race template from server data folder: {}", template.getId());
                            } else {
                                // Replace existing template with server data folder version (custom takes precedence)
                                RaceTemplate existing = templates.get(template.getId());
                                // An ID held by a datapack template is overwritten by the file's
                                // version. An ID already held by a custom template keeps the
                                // existing object, so a custom template restored from an earlier
                                // populate is not re-read from its file.
                                if (!existing.isCustom()) {
                                    template.setCustom(true);
                                    templates.put(template.getId(), template);
                                    loaded[0]++;
                                    BellaMod.LOGGER.debug("Replaced datapack race template with server data folder version: {}", template.getId());
                                }
                            }
                        } else {
                            BellaMod.LOGGER.warn("Failed to parse race template file {}: {}", 
                                jsonFile, result.error());
                        }
                    } catch (Exception e) {
                        BellaMod.LOGGER.warn("Error loading race template from file {}: {}", 
                            jsonFile, e.getMessage());
                    }
                });
            
            // The summary is logged only when at least one file was added or replaced a datapack
            // template.
            if (loaded[0] > 0) {
                BellaMod.LOGGER.info("Loaded {} race templates from server data folder", loaded[0]);
            }
        } catch (Exception e) {
            // Catches failures of the walk itself, such as an unreadable directory; per-file
            // errors are handled inside the loop.
            BellaMod.LOGGER.error("Error loading race templates from server data folder", e);
        }
    }

    public boolean has(String id) {
        return templates.containsKey(id);
    }

    /**
     * Counts datapack and custom templates together.
     */
    public int size() {
        return templates.size();
    }
}
