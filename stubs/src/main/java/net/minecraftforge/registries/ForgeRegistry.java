// Stand-in for Forge 47 (the loader, not served here): a registry kept in two maps; unknown ids give the default entry.
package net.minecraftforge.registries;

import java.util.*;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * This keeps only the id and value maps and gives entries no numeric ids, unlike Forge's registry,
 * which numbers every entry.
 */
class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final ResourceKey<Registry<V>> key;
    private final ResourceLocation defaultKey;
    private final Map<ResourceLocation, V> byId = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> byValue = new IdentityHashMap<>();

    ForgeRegistry(String name, ResourceLocation defaultKey) {
        this.key = ResourceKey.m_135788_(new ResourceLocation("minecraft", name));
        this.defaultKey = defaultKey;
    }

    @Override
    public ResourceKey<Registry<V>> getRegistryKey() {
        return key;
    }

    @Override
    public void register(ResourceLocation id, V value) {
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate registration " + id + " in " + key.m_135782_());
        byId.put(id, value);
        byValue.put(value, id);
    }

    @Override
    public V getValue(ResourceLocation id) {
        V v = byId.get(id);
        return v != null || defaultKey == null ? v : byId.get(defaultKey);
    }

    @Override
    public ResourceLocation getKey(V value) {
        ResourceLocation id = byValue.get(value);
        return id != null ? id : defaultKey;
    }
}
