// Stand-in for Minecraft 1.20.1 (the game, not served here): an item's tint per model layer.
package net.minecraft.client.color.item;

import net.minecraft.world.item.ItemStack;

@FunctionalInterface
public interface ItemColor {
    /** getColor: the RGB tint for a layer, -1 for none. */
    int m_92671_(ItemStack stack, int tintIndex);
}
