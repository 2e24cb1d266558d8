// Stand-in for Minecraft 1.20.1 (the game, not served here): a screen element the narrator reads (nothing narrates here).
package net.minecraft.client.gui.narration;

public interface NarratableEntry {
}
