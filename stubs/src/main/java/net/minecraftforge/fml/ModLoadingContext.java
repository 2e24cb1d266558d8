// Stand-in for Forge 47 (the loader, not served here): where the mod registers its configs.
package net.minecraftforge.fml;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

public class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();
    private final List<ModConfig> configs = new ArrayList<>();

    public static ModLoadingContext get() {
        return INSTANCE;
    }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec, String fileName) {
        configs.add(new ModConfig(type, spec, fileName));
    }

    /** Host hook: loads (creating with defaults when missing) every SERVER config from {@code <world>/serverconfig/}. */
    public static void loadServerConfigs(Path worldDir) {
        for (ModConfig c : INSTANCE.configs) {
            if (c.getType() == ModConfig.Type.SERVER) c.getSpec().load(worldDir.resolve("serverconfig").resolve(c.getFileName()));
        }
    }

    /** Host hook: writes every loaded SERVER config back to its file. */
    public static void saveServerConfigs() {
        for (ModConfig c : INSTANCE.configs) {
            if (c.getType() == ModConfig.Type.SERVER && c.getSpec().isLoaded()) c.getSpec().save();
        }
    }
}
