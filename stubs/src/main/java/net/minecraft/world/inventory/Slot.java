// Stand-in for Minecraft 1.20.1 (the game, not served here): one slot of a menu over a container.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class Slot {
    private final int slot;
    public final Container f_40218_;
    /** index in the menu, set by addSlot */
    public int f_40219_;
    public final int f_40220_;
    public final int f_40221_;

    public Slot(Container container, int slot, int x, int y) {
        this.slot = slot;
        this.f_40218_ = container;
        this.f_40220_ = x;
        this.f_40221_ = y;
    }

    /** getItem */
    public ItemStack m_7993_() {
        return f_40218_.m_8020_(slot);
    }

    /** hasItem */
    public boolean m_6657_() {
        return !m_7993_().m_41619_();
    }

    /** set */
    public void m_5852_(ItemStack stack) {
        f_40218_.m_6836_(slot, stack);
        m_6654_();
    }

    public void m_6654_() {
        f_40218_.setChanged();
    }

    /** getContainerSlot: the index in the container */
    public int m_150661_() {
        return slot;
    }

    /** onTake */
    public void m_142406_(Player player, ItemStack stack) {
        m_6654_();
    }

    /** mayPickup */
    public boolean m_8010_(Player player) {
        return true;
    }

    /** mayPlace */
    public boolean m_5857_(ItemStack stack) {
        return true;
    }

    /** isActive */
    public boolean m_6659_() {
        return true;
    }

    public int getMaxStackSize(ItemStack stack) {
        return Math.min(f_40218_.getMaxStackSize(), stack.getMaxStackSize());
    }
}
