/*
 * Sends a trader id, an entity id and a display name to the client, where handle queues the work
 * that builds the NPC admin screen from them.
 */
package net.zenmetor.bellamod.network.packets;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.network.NetworkEvent;
import net.zenmetor.bellamod.client.gui.screens.NpcAdminPanelScreen;

/**
 * Packet sent from server to client to open the NPC admin panel.
 */
public class OpenNpcAdminPanelPacket {
    private final String traderId;
    private final int entityId;
    private final String displayName;

    public OpenNpcAdminPanelPacket(String traderId, int entityId, String displayName) {
        this.traderId = traderId;
        this.entityId = entityId;
        this.displayName = displayName;
    }

    /**
     * Writes string, int, string; decode passes the reads straight in as constructor arguments,
     * which keeps that order because Java evaluates arguments left to right.
     */
    public static void encode(OpenNpcAdminPanelPacket packet, FriendlyByteBuf buf) {
        buf.m_130070_(packet.traderId);
        buf.writeInt(packet.entityId);
        buf.m_130070_(packet.displayName);
    }

    public static OpenNpcAdminPanelPacket decode(FriendlyByteBuf buf) {
        return new OpenNpcAdminPanelPacket(
                buf.m_130277_(),
                buf.readInt(),
                buf.m_130277_()
        );
    }

    public static void handle(OpenNpcAdminPanelPacket packet, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            // Client-side: open NPC admin panel screen
            handleClient(packet);
        });
        ctx.get().setPacketHandled(true);
    }

    /**
     * Client-only: builds an NpcAdminPanelScreen from the three packet values and passes it to
     * m_91152_ on the object returned by m_91087_.
     */
    @OnlyIn(Dist.CLIENT)
    private static void handleClient(OpenNpcAdminPanelPacket packet) {
        Minecraft.m_91087_().m_91152_(
                new NpcAdminPanelScreen(packet.traderId, packet.entityId, packet.displayName)
        );
    }
}
