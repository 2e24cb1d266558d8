package net.elvedor.bridge;

import net.elvedor.bridge.api.IEconomyBridge;
import net.elvedor.bridge.api.IPermissionBridge;

/**
 * Holds the economy and permission handlers an addon registers. The getters throw
 * IllegalStateException while their handler is missing; callers catch exactly that.
 */
public final class BridgeRegistry {

    private static volatile IEconomyBridge economy;
    private static volatile IPermissionBridge permissions;

    private BridgeRegistry() {
    }

    /**
     * Ready means an economy is registered: every caller that checks this goes on to the economy.
     * Permissions are asked for separately and may still be missing.
     */
    public static boolean isReady() {
        return economy != null;
    }

    public static IEconomyBridge getEconomy() {
        IEconomyBridge e = economy;
        if (e == null) throw new IllegalStateException("No economy bridge registered");
        return e;
    }

    public static IPermissionBridge getPermissions() {
        IPermissionBridge p = permissions;
        if (p == null) throw new IllegalStateException("No permission bridge registered");
        return p;
    }

    /**
     * A later registration replaces the earlier one. Null unregisters.
     */
    public static void registerEconomy(IEconomyBridge bridge) {
        economy = bridge;
    }

    public static void registerPermissions(IPermissionBridge bridge) {
        permissions = bridge;
    }
}
