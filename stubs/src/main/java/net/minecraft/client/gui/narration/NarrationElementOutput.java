// Stand-in for Minecraft 1.20.1 (the game, not served here): where a widget writes its narration (nothing narrates here).
package net.minecraft.client.gui.narration;

public interface NarrationElementOutput {
}
