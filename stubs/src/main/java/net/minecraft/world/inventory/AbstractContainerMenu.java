// Stand-in for Minecraft 1.20.1 (the game, not served here): a menu: slots over containers, the stack
// held by the cursor, clicks and shift-clicks.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final List<Slot> f_38839_ = new ArrayList<>();
    public final int f_38840_;
    private final MenuType<?> menuType;
    private ItemStack carried = ItemStack.f_41583_;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.f_38840_ = containerId;
    }

    public MenuType<?> menuType() {
        return menuType;
    }

    /** addSlot */
    protected Slot m_38897_(Slot slot) {
        slot.f_40219_ = f_38839_.size();
        f_38839_.add(slot);
        return slot;
    }

    /** getSlot */
    public Slot m_38853_(int index) {
        return f_38839_.get(index);
    }

    /** stillValid */
    public abstract boolean m_6875_(Player player);

    /** quickMoveStack (shift-click) */
    public abstract ItemStack m_7648_(Player player, int index);

    /** removed: the menu closes; a stack still on the cursor goes back to the player. */
    public void m_6877_(Player player) {
        if (!carried.m_41619_()) {
            if (!player.m_150109_().m_36054_(carried)) player.m_36176_(carried, false);
            carried = ItemStack.f_41583_;
        }
    }

    public ItemStack getCarried() {
        return carried;
    }

    /** A click on a slot: shift-click moves the stack, a left click (button 0) takes, drops or swaps the
     *  whole stack, a right click (button 1) takes half or drops one. */
    public void clicked(int slotId, int button, boolean shift, Player player) {
        if (slotId < 0 || slotId >= f_38839_.size()) return;
        Slot slot = f_38839_.get(slotId);
        if (!slot.m_6659_()) return;
        if (shift) {
            if (slot.m_8010_(player)) m_7648_(player, slotId);
            return;
        }
        ItemStack in = slot.m_7993_();
        if (carried.m_41619_()) {
            if (in.m_41619_() || !slot.m_8010_(player)) return;
            carried = in.split(button == 1 ? (in.m_41613_() + 1) / 2 : in.m_41613_());
            if (in.m_41619_()) slot.m_5852_(ItemStack.f_41583_);
            slot.m_6654_();
        } else if (slot.m_5857_(carried)) {
            if (in.m_41619_() || ItemStack.m_150942_(in, carried)) {
                int room = slot.getMaxStackSize(carried) - in.m_41613_();
                int n = Math.min(room, button == 1 ? 1 : carried.m_41613_());
                if (n <= 0) return;
                if (in.m_41619_()) slot.m_5852_(carried.split(n));
                else {
                    in.grow(n);
                    carried.m_41774_(n);
                    slot.m_6654_();
                }
                if (carried.m_41619_()) carried = ItemStack.f_41583_;
            } else if (slot.m_8010_(player) && carried.m_41613_() <= slot.getMaxStackSize(carried)) {
                slot.m_5852_(carried);
                carried = in;
            }
        }
    }

    /** moveItemStackTo: merges into slots [start, end) (backwards if reverse), then fills empty ones. */
    protected boolean m_38903_(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        for (int pass = 0; pass < 2 && !stack.m_41619_(); pass++) {
            for (int k = 0; k < end - start && !stack.m_41619_(); k++) {
                Slot slot = f_38839_.get(reverse ? end - 1 - k : start + k);
                ItemStack in = slot.m_7993_();
                if (pass == 0 && !in.m_41619_() && ItemStack.m_150942_(in, stack)) {
                    int n = Math.min(stack.m_41613_(), slot.getMaxStackSize(in) - in.m_41613_());
                    if (n > 0) {
                        in.grow(n);
                        stack.m_41774_(n);
                        slot.m_6654_();
                        moved = true;
                    }
                } else if (pass == 1 && in.m_41619_() && slot.m_5857_(stack)) {
                    slot.m_5852_(stack.split(Math.min(stack.m_41613_(), slot.getMaxStackSize(stack))));
                    moved = true;
                }
            }
        }
        return moved;
    }
}
