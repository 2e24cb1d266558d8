// Stand-in for Minecraft 1.20.1 (the game, not served here): the synched value kinds the mod uses.
package net.minecraft.network.syncher;

public final class EntityDataSerializers {
    public static final EntityDataSerializer<String> f_135030_ = EntityDataSerializer.of("string");

    private EntityDataSerializers() {
    }
}
