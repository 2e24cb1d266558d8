// Stand-in for Forge 47 (the loader, not served here): entries a mod declares early and creates when RegisterEvent fires.
package net.minecraftforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.IEventBus;

public class DeferredRegister<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final IForgeRegistry<T> registry;
    private final String modid;
    private final Map<RegistryObject<T>, Supplier<? extends T>> entries = new LinkedHashMap<>();
    /** Values of the registries that have no IForgeRegistry here (e.g. creative tabs), by registry id. */
    private static final Map<ResourceLocation, Map<ResourceLocation, Object>> OTHERS = new LinkedHashMap<>();
    private boolean seenBus;

    private DeferredRegister(ResourceKey<? extends Registry<T>> key, IForgeRegistry<T> registry, String modid) {
        this.key = key;
        this.registry = registry;
        this.modid = modid;
        RegisterEvent.noteRegistry(key);
    }

    public static <B> DeferredRegister<B> create(IForgeRegistry<B> registry, String modid) {
        return new DeferredRegister<>(registry.getRegistryKey(), registry, modid);
    }

    public static <B> DeferredRegister<B> create(ResourceKey<? extends Registry<B>> key, String modid) {
        return new DeferredRegister<>(key, null, modid);
    }

    @SuppressWarnings("unchecked")
    public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> sup) {
        if (seenBus) throw new IllegalStateException("Cannot register new entries to DeferredRegister after it was added to the bus");
        RegistryObject<I> obj = new RegistryObject<>(new ResourceLocation(modid, name));
        entries.put((RegistryObject<T>) obj, sup);
        return obj;
    }

    public void register(IEventBus bus) {
        seenBus = true;
        bus.addListener(this::onRegister);
    }

    /** Host hook: what the mods registered, by id in order, to a registry that has no IForgeRegistry here. */
    public static Map<ResourceLocation, Object> registered(ResourceKey<?> registry) {
        return OTHERS.getOrDefault(registry.m_135782_(), Map.of());
    }

    @SuppressWarnings("unchecked")
    private void onRegister(RegisterEvent event) {
        if (!event.getRegistryKey().m_135782_().equals(key.m_135782_())) return;
        entries.forEach((obj, sup) -> {
            T value = sup.get();
            // Forge would add the value to the game's own registry, but a registry with no
            // IForgeRegistry here keeps its values in the static OTHERS map, which is read back
            // through registered.
            if (registry != null) registry.register(obj.getId(), value);
            else OTHERS.computeIfAbsent(key.m_135782_(), k -> new LinkedHashMap<>()).put(obj.getId(), value);
            obj.set(value);
        });
    }
}
