/*
 * Opens the base admin panel on the client; the packet has no payload, so encode writes nothing
 * and decode returns a fresh instance.
 */
package net.zenmetor.bellamod.network.packets;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.zenmetor.bellamod.BellaMod;

/**
 * Server to client: Opens the base admin panel
 */
public class OpenBaseAdminPanelPacket {

    public static void encode(OpenBaseAdminPanelPacket packet, FriendlyByteBuf buf) {
        // No data to encode
    }

    public static OpenBaseAdminPanelPacket decode(FriendlyByteBuf buf) {
        return new OpenBaseAdminPanelPacket();
    }

    /**
     * DistExecutor runs the inner lambda only on the client, where ClientPacketHandlers is looked
     * up by name and handleOpenBaseAdminPanel is invoked with a null receiver, so that method must
     * be public, static and take no arguments.
     */
    public static void handle(OpenBaseAdminPanelPacket packet, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            // Open base admin panel on client
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> {
                        try {
                            Class<?> handlerClass = Class.forName("net.zenmetor.bellamod.client.ClientPacketHandlers");
                            handlerClass.getMethod("handleOpenBaseAdminPanel").invoke(null);
                        } catch (ClassNotFoundException e) {
                            BellaMod.LOGGER.error("ClientPacketHandlers not found", e);
                        } catch (Exception e) {
                            BellaMod.LOGGER.error("Error handling OpenBaseAdminPanelPacket", e);
                        }
                    });
        });
        ctx.get().setPacketHandled(true);
    }
}
