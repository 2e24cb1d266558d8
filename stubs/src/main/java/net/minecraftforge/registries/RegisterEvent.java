// Stand-in for Forge 47 (the loader, not served here): fired on the mod bus once per registry to fill it.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;

public class RegisterEvent extends Event {
    private static final List<ResourceKey<? extends Registry<?>>> KNOWN = new ArrayList<>();
    private final ResourceKey<? extends Registry<?>> key;

    public RegisterEvent(ResourceKey<? extends Registry<?>> key) {
        this.key = key;
    }

    public ResourceKey<? extends Registry<?>> getRegistryKey() {
        return key;
    }

    static void noteRegistry(ResourceKey<? extends Registry<?>> key) {
        ResourceLocation loc = key.m_135782_();
        if (KNOWN.stream().noneMatch(k -> k.m_135782_().equals(loc))) KNOWN.add(key);
    }

    /** Host hook: posts one RegisterEvent per registry on the mod bus, items first. */
    public static void postAll(IEventBus modBus) {
        for (IForgeRegistry<?> r : ForgeRegistries.all()) noteRegistry(r.getRegistryKey());
        List<ResourceKey<? extends Registry<?>>> order = new ArrayList<>(KNOWN);
        order.sort((a, b) -> Boolean.compare(!isItems(a), !isItems(b)));
        for (ResourceKey<? extends Registry<?>> k : order) modBus.post(new RegisterEvent(k));
    }

    private static boolean isItems(ResourceKey<?> k) {
        return k.m_135782_().equals(ForgeRegistries.ITEMS.getRegistryKey().m_135782_());
    }
}
