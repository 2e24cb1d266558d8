// Stand-in for Minecraft 1.20.1 (the game, not served here): the client options the mod reads.
package net.minecraft.client;

public class Options {
    /** Advanced item tooltips (F3+H). */
    public boolean f_92125_;
}
