// Stand-in for Minecraft 1.20.1 (the game, not served here): spawn category of an entity type.
package net.minecraft.world.entity;

public enum MobCategory {
    MISC
}
