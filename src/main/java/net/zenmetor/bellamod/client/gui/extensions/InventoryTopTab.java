/*
 * Lists three top tab choices: inventory, profile and stats.
 */
package net.zenmetor.bellamod.client.gui.extensions;

public enum InventoryTopTab {
    INVENTORY,
    PROFILE,
    STATS
}
