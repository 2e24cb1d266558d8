package net.zenmetor.bellamod.menu;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.Slot;
import net.zenmetor.bellamod.client.inventory.BellaInventoryTab;

/**
 * Extends the vanilla player inventory menu by wrapping all of its slots in a
 * {@link TabFilteredSlot}. While the active tab is anything other than
 * {@link BellaInventoryTab#INVENTORY}, every wrapped slot reports itself as
 * inactive and refuses pickup and placement, without ever resizing the menu.
 *
 * <p>Switching back to the Inventory tab re-enables all slots.
 */
public class BellaInventoryMenu extends InventoryMenu {

    /**
     * Starts on INVENTORY, so every wrapped slot is usable until another tab is chosen.
     */
    private BellaInventoryTab activeTab = BellaInventoryTab.INVENTORY;
    private final List<TabFilteredSlot> wrappedSlots = new ArrayList<>();

    public BellaInventoryMenu(Inventory inv, boolean local, Player player) {
        super(inv, local, player);
        // Replace every slot in the slots list with our tab-gated wrapper.
        for (int i = 0; i < this.f_38839_.size(); i++) {
            Slot original = this.f_38839_.get(i);
            // The lambda reads activeTab on every call rather than capturing its current value, so
            // one setActiveTab call gates all wrapped slots at once.
            TabFilteredSlot wrapped = new TabFilteredSlot(original, () -> activeTab == BellaInventoryTab.INVENTORY);
            this.f_38839_.set(i, wrapped);
            wrappedSlots.add(wrapped);
        }
    }

    public BellaInventoryTab getActiveTab() { return activeTab; }

    /**
     * No check is made; a null tab disables every slot, since null never equals INVENTORY.
     */
    public void setActiveTab(BellaInventoryTab tab) {
        this.activeTab = tab;
    }
}
