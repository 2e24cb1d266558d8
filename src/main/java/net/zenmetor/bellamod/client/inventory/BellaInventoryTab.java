package net.zenmetor.bellamod.client.inventory;

/**
 * Represents the tabs available in the BellaMod inventory screen.
 */
public enum BellaInventoryTab {
    /**
     * Constant order sets ordinal() and values() order, so add new tabs after STATS.
     */
    INVENTORY,   // Player inventory
    PROFILE,     // Character profile
    STATS        // Player statistics
}
