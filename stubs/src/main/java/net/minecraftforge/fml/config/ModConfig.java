// Stand-in for Forge 47 (the loader, not served here): a registered config of a mod.
package net.minecraftforge.fml.config;

import net.minecraftforge.common.ForgeConfigSpec;

public record ModConfig(Type getType, ForgeConfigSpec getSpec, String getFileName) {
    public enum Type { COMMON, CLIENT, SERVER }
}
