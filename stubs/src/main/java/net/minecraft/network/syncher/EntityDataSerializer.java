// Stand-in for Minecraft 1.20.1 (the game, not served here): the kind of a synched entity value.
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
    static <T> EntityDataSerializer<T> of(String name) {
        return new EntityDataSerializer<T>() {
            @Override
            public String toString() {
                return name;
            }
        };
    }
}
