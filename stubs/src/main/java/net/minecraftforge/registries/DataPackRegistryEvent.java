// Stand-in for Forge 47 (the loader, not served here): mods declare registries read from data packs (JSON files).
package net.minecraftforge.registries;

import com.mojang.serialization.Codec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraftforge.eventbus.api.Event;

public class DataPackRegistryEvent extends Event {
    public record DataPackRegistryData<T>(ResourceKey<Registry<T>> key, Codec<T> codec) {
    }

    public static class NewRegistry extends DataPackRegistryEvent {
        private static final List<DataPackRegistryData<?>> REGISTERED = new ArrayList<>();

        public <T> void dataPackRegistry(ResourceKey<Registry<T>> key, Codec<T> codec) {
            REGISTERED.add(new DataPackRegistryData<>(key, codec));
        }

        /** For the server stand-in: every (key, codec) pair declared, in order. */
        public static List<DataPackRegistryData<?>> getRegistered() {
            return Collections.unmodifiableList(REGISTERED);
        }
    }
}
