// Stand-in for Minecraft 1.20.1 (the game, not served here): a player's 36 item slots (0-8 hotbar) and
// the off hand. The local player's ServerPlayer and LocalPlayer share one Inventory.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public final List<ItemStack> f_35974_ = new ArrayList<>(Collections.nCopies(36, ItemStack.f_41583_));
    public ItemStack offhand = ItemStack.f_41583_;
    /** selected hotbar slot */
    public int f_35977_;
    public final Player player;

    public Inventory(Player player) {
        this.player = player;
    }

    public ItemStack getSelected() {
        return f_35974_.get(f_35977_);
    }

    @Override
    public int m_6643_() {
        return f_35974_.size();
    }

    @Override
    public ItemStack m_8020_(int slot) {
        return slot >= 0 && slot < f_35974_.size() ? f_35974_.get(slot) : ItemStack.f_41583_;
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        f_35974_.set(slot, stack);
    }

    /** add: merges into like stacks, then empty slots; the stack shrinks by what went in; true if all did. */
    public boolean m_36054_(ItemStack stack) {
        if (stack.m_41619_()) return false;
        for (int pass = 0; pass < 2 && !stack.m_41619_(); pass++) {
            for (int i = 0; i < f_35974_.size() && !stack.m_41619_(); i++) {
                ItemStack in = f_35974_.get(i);
                if (pass == 0 && !in.m_41619_() && ItemStack.m_150942_(in, stack)) {
                    int n = Math.min(stack.m_41613_(), Math.min(in.getMaxStackSize(), getMaxStackSize()) - in.m_41613_());
                    if (n > 0) {
                        in.grow(n);
                        stack.m_41774_(n);
                    }
                } else if (pass == 1 && in.m_41619_()) {
                    f_35974_.set(i, stack.split(Math.min(stack.m_41613_(), stack.getMaxStackSize())));
                }
            }
        }
        return stack.m_41619_();
    }

}
