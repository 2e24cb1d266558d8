package net.zenmetor.bellamod.menu;

import java.util.function.BooleanSupplier;

import javax.annotation.Nonnull;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Copies an existing Slot's container, index and position while gating
 * {@link #m_6659_()}, {@link #m_5857_} and {@link #m_8010_} behind
 * a supplier — so all vanilla player-inventory slots become invisible and
 * non-interactive whenever the active inventory tab is not INVENTORY.
 */
public class TabFilteredSlot extends Slot {

    private final Slot original;
    private final BooleanSupplier enabled;

    public TabFilteredSlot(Slot original, BooleanSupplier enabled) {
        // Only these four values are carried over (the container slot, not the menu index), so
        // apart from the gated methods and onTake the wrapper answers with plain Slot behaviour;
        // pickup, placement and taking still ask the original.
        super(original.f_40218_, original.m_150661_(), original.f_40220_, original.f_40221_);
        this.original = original;
        this.enabled = enabled;
    }

    @Override
    public boolean m_8010_(@Nonnull Player player) {
        // The supplier is checked first, so the original slot's check is skipped entirely while
        // the tab is off.
        return enabled.getAsBoolean() && original.m_8010_(player);
    }

    @Override
    public boolean m_5857_(@Nonnull ItemStack stack) {
        return enabled.getAsBoolean() && original.m_5857_(stack);
    }

    @Override
    public void m_142406_(@Nonnull Player player, @Nonnull ItemStack stack) {
        // Taking a crafting result consumes its ingredients through the original slot.
        original.m_142406_(player, stack);
    }

    /**
     * Slot visibility is controlled by isActive().
     */
    @Override
    public boolean m_6659_() {
        // The parent's answer is ignored; the supplier alone decides.
        return enabled.getAsBoolean();
    }
}
