// Stand-in for Forge 47 (the loader, not served here): makes channels; knows which server player is the local client.
package net.minecraftforge.network;

import java.util.function.Predicate;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.simple.SimpleChannel;

public class NetworkRegistry {
    private static ServerPlayer localPlayer;

    public static SimpleChannel newSimpleChannel(ResourceLocation name, Supplier<String> version,
            Predicate<String> clientAccepts, Predicate<String> serverAccepts) {
        String v = version.get();
        if (!clientAccepts.test(v) || !serverAccepts.test(v)) throw new IllegalStateException("Channel " + name + " refuses its own version " + v);
        return new SimpleChannel(name);
    }

    /** Host hook: the ServerPlayer of the local client (sendToServer sends as it; only it receives client packets). */
    public static void setLocalPlayer(ServerPlayer player) {
        localPlayer = player;
    }

    public static ServerPlayer getLocalPlayer() {
        return localPlayer;
    }
}
