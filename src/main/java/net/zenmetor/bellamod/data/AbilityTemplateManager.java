/*
 * Keeps the server's ability templates in a single map keyed by template id, reached through one
 * lazily created instance. populateFromRegistry rebuilds that map from the server's datapack
 * registry. Templates marked custom survive every rebuild and win over datapack entries with the
 * same id. getAllFromRegistry reads the registry directly and does not touch the map. The
 * remaining methods add, remove and query entries in the map.
 */
package net.zenmetor.bellamod.data;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.zenmetor.bellamod.BellaMod;

/**
 * Singleton manager for ability templates.
 * Templates are loaded from DataPack via DataPackRegistries.
 */
public class AbilityTemplateManager {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static AbilityTemplateManager INSTANCE;

    /**
     * A HashMap, so getAll, getAllForPlayer and getByType return templates in no defined order;
     * putting an existing id replaces the earlier template.
     */
    private final Map<String, AbilityTemplate> templates = new HashMap<>();

    private AbilityTemplateManager() {}

    public static AbilityTemplateManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new AbilityTemplateManager();
        }
        return INSTANCE;
    }

    // ==================== BASIC OPERATIONS ====================

    public void clear() {
        // Also called by populateFromRegistry, which drops every entry that is not custom.
        templates.clear();
        BellaMod.LOGGER.info("Cleared ability templates");
    }

    public void add(AbilityTemplate template) {
        // Rejects null templates and blank ids; an existing id is overwritten without a warning.
        if (template == null || template.getId() == null || template.getId().isBlank()) {
            BellaMod.LOGGER.warn("Attempted to register invalid ability template");
            return;
        }
        templates.put(template.getId(), template);
        BellaMod.LOGGER.debug("Registered ability template: {}", template.getId());
    }

    public void remove(String id) {
        // A null id is ignored, and the debug line is logged only when an entry was actually
        // removed.
        if (id != null && templates.remove(id) != null) {
            BellaMod.LOGGER.debug("Removed ability template: {}", id);
        }
    }

    public AbilityTemplate get(String id) {
        // Returns null for an unknown id.
        return templates.get(id);
    }

    public Collection<AbilityTemplate> getAll() {
        // A read-only live view, so later add, remove or clear calls show through it.
        return Collections.unmodifiableCollection(templates.values());
    }

    /**
     * Pobierz szablony dostępne dla danego gracza.
     * Filtruje na podstawie whitelisty każdego szablonu
     */
    public Collection<AbilityTemplate> getAllForPlayer(UUID playerUuid) {
        // A null player gets every template unfiltered, whereas isWhitelisted(null) would deny
        // templates in inclusive mode.
        if (playerUuid == null) return getAll();

        // Stream.toList returns an unmodifiable snapshot taken at call time.
        return templates.values().stream()
            .filter(t -> t.isWhitelisted(playerUuid))
            .toList();
    }

    // ==================== DATAPACK REGISTRY INTEGRATION ====================

    /**
     * Pobiera szablony bezpośrednio z DataPackRegistry danego serwera.
     * Zwraca pustą kolekcję, gdy rejestr nie istnieje, jest pusty lub wystąpi błąd.
     */
    public Collection<AbilityTemplate> getAllFromRegistry(MinecraftServer server) {
        try {
            // Any exception in this chain, including a null server, is caught below, and the
            // method then returns an empty list.
            Registry<AbilityTemplate> registry = server.m_206579_()
                .m_6632_(ModRegistries.ABILITY_TEMPLATES)
                .orElse(null);

            // Templates are returned only when the registry exists and m_13562_() is positive;
            // otherwise control falls through to the empty list.
            if (registry != null && registry.m_13562_() > 0) {
                BellaMod.LOGGER.debug("Getting {} templates from DataPackRegistry", registry.m_13562_());
                return registry.m_123024_().toList();
            }
        } catch (Exception e) {
            // Errors are logged as warnings and never rethrown.
            BellaMod.LOGGER.warn("Error getting templates from registry", e);
        }

        return Collections.emptyList();
    }

    /**
     * Populuj szablony z DataPackRegistry dla danego serwera.
     *
     * Strategia: PRESERVE custom templates, override datapack templates.
     */
    public void populateFromRegistry(MinecraftServer server) {
        // Preserve existing custom templates
        Map<String, AbilityTemplate> customTemplates = new HashMap<>();
        // Custom templates are collected before clear() wipes the map, so they can be put back.
        for (Map.Entry<String, AbilityTemplate> entry : templates.entrySet()) {
            if (entry.getValue().isCustom()) {
                customTemplates.put(entry.getKey(), entry.getValue());
            }
        }

        // Clear and rebuild from registry
        clear();

        // Re-add preserved custom templates
        for (Map.Entry<String, AbilityTemplate> entry : customTemplates.entrySet()) {
            // Put back with templates.put directly, skipping add's id check and logging.
            templates.put(entry.getKey(), entry.getValue());
        }

        try {
            BellaMod.LOGGER.info("Attempting to populate from DataPackRegistry...");

            RegistryAccess.Frozen registryAccess = server.m_206579_();
            BellaMod.LOGGER.info("Registry access obtained");

            Optional<Registry<AbilityTemplate>> registryOpt = registryAccess
                .m_6632_(ModRegistries.ABILITY_TEMPLATES);

            // If the registry is absent, the map ends up holding only the preserved custom
            // templates.
            if (registryOpt.isPresent()) {
                Registry<AbilityTemplate> registry = registryOpt.get();
                BellaMod.LOGGER.info("Registry found, size: {}", registry.m_13562_());

                if (registry.m_13562_() > 0) {
                    for (Map.Entry<ResourceKey<AbilityTemplate>, AbilityTemplate> entry :
                        registry.m_6579_()) {

                        // Registry template objects are changed in place by setId and setCustom
                        // below, not copied.
                        AbilityTemplate template = entry.getValue();
                        ResourceKey<AbilityTemplate> key = entry.getKey();

                        BellaMod.LOGGER.debug("Found template: {} -> {}",
                            key.m_135782_(), template.getId());

                        // Use resource key ID as fallback if template ID is empty
                        if (template.getId() == null || template.getId().isBlank()) {
                            // An empty or blank id falls back to the resource key's location string, so
                            // add() does not reject the entry.
                            template.setId(key.m_135782_().toString());
                        }

                        // Skip if custom template with same ID already exists
                        if (templates.containsKey(template.getId()) &&
                            templates.get(template.getId()).isCustom()) {
                            // A custom template already in the map keeps its id, and the datapack
                            // entry with that id is dropped.
                            BellaMod.LOGGER.debug("Skipping datapack template {} - custom template exists", template.getId());
                            continue;
                        }

                        // Mark as datapack (not custom)
                        template.setCustom(false);
                        // Datapack entries that share an id overwrite one another, so the last one
                        // iterated wins.
                        add(template);
                    }
                    // The datapack count is total minus custom: for example, 12 entries with 3
                    // custom log 9.
                    BellaMod.LOGGER.info("Populated {} templates from DataPackRegistry ({} custom preserved)",
                        templates.size() - customTemplates.size(), customTemplates.size());
                } else {
                    BellaMod.LOGGER.warn("Registry exists but is empty! Check file location: data/bellamod/bellamod/ability_templates/");
                }
            } else {
                BellaMod.LOGGER.warn("Registry not found! Is DataPackRegistryEvent.NewRegistry being called?");
            }
        } catch (Exception e) {
            // A failure partway through leaves the custom templates plus any entries added before
            // the error.
            BellaMod.LOGGER.error("Error populating from registry", e);
        }
    }

    // ==================== QUERY METHODS ====================

    public List<AbilityTemplate> getByType(AbilityType type) {
        // Compares by identity, which is correct for enum constants; a null type matches only
        // templates whose type is null.
        return templates.values().stream()
            .filter(t -> t.getType() == type)
            .toList();
    }

    public boolean has(String id) {
        return templates.containsKey(id);
    }

    public int size() {
        return templates.size();
    }
}
