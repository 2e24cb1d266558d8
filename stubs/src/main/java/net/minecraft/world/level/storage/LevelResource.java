// Stand-in for Minecraft 1.20.1 (the game, not served here): a path inside the world folder.
package net.minecraft.world.level.storage;

public class LevelResource {
    /** the world folder itself */
    public static final LevelResource f_78182_ = new LevelResource(".");
    private final String id;

    public LevelResource(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }
}
