// Stand-in for Forge 47 (the loader, not served here): which mods are loaded.
package net.minecraftforge.fml;

import java.util.HashSet;
import java.util.Set;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    private static final Set<String> LOADED = new HashSet<>(Set.of("forge", "minecraft"));

    public static ModList get() {
        return INSTANCE;
    }

    /** Host switch: each mod it found by @Mod, and setLoaded("luckperms", true) when the LuckPerms stand-in is on. */
    public static void setLoaded(String modId, boolean loaded) {
        if (loaded) LOADED.add(modId);
        else LOADED.remove(modId);
    }

    public boolean isLoaded(String modId) {
        return LOADED.contains(modId);
    }
}
