// Stand-in for Minecraft 1.20.1 (the game, not served here): a fixed registry of values by id.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

public final class Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceKey<T>, T> entries = new LinkedHashMap<>();

    /** A registry named by the key, holding the values by id (in the map's order). */
    public Registry(ResourceKey<? extends Registry<T>> key, Map<ResourceLocation, T> values) {
        this.key = key;
        values.forEach((id, v) -> entries.put(ResourceKey.m_135785_(key, id), v));
    }

    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    public int m_13562_() {
        return entries.size();
    }

    public Set<Map.Entry<ResourceKey<T>, T>> m_6579_() {
        return Collections.unmodifiableMap(entries).entrySet();
    }

    public Stream<T> m_123024_() {
        return entries.values().stream();
    }
}
