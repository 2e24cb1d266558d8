// Stand-in for Minecraft 1.20.1 (the game, not served here): an attribute (nothing reads its name or default value here).
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
    public Attribute(String descriptionId, double defaultValue) {
    }
}
