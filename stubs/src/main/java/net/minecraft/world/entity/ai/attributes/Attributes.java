// Stand-in for Minecraft 1.20.1 (the game, not served here): the attributes the mod sets.
package net.minecraft.world.entity.ai.attributes;

public final class Attributes {
    /** max health */
    public static final Attribute f_22276_ = new Attribute("attribute.name.generic.max_health", 20.0);
    /** movement speed */
    public static final Attribute f_22279_ = new Attribute("attribute.name.generic.movement_speed", 0.7);

    private Attributes() {
    }
}
