// Stand-in for Forge 47 (the loader, not served here): the running server, if any.
package net.minecraftforge.server;

import net.minecraft.server.MinecraftServer;

public class ServerLifecycleHooks {
    private static MinecraftServer current;

    public static MinecraftServer getCurrentServer() {
        return current;
    }

    /** Host hook: set when the integrated server starts, null when it stops. */
    public static void setCurrentServer(MinecraftServer server) {
        current = server;
    }
}
