/*
 * Answers a client's request for the configured starting skill points with a
 * SyncInitialSkillPointsPacket; the request carries no fields, so encode writes nothing and decode
 * only builds an empty instance.
 */
package net.zenmetor.bellamod.network.packets;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.zenmetor.bellamod.config.ServerConfig;
import net.zenmetor.bellamod.network.NetworkHandler;

/**
 * Asks for the starting skill points, for the character creator. Any player may ask.
 */
public class RequestInitialSkillPointsPacket {

    public static void encode(RequestInitialSkillPointsPacket packet, FriendlyByteBuf buf) {
    }

    public static RequestInitialSkillPointsPacket decode(FriendlyByteBuf buf) {
        return new RequestInitialSkillPointsPacket();
    }

    public static void handle(RequestInitialSkillPointsPacket packet, Supplier<NetworkEvent.Context> ctx) {
        // The reply is built in enqueued work, so the config is read on the server's main thread
        // and not on the network thread.
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            // Without a sending player there is nobody to answer, so nothing is sent.
            if (player == null) return;

            NetworkHandler.sendToClient(player, new SyncInitialSkillPointsPacket(ServerConfig.getInitialSkillPoints()));
        });
        ctx.get().setPacketHandled(true);
    }
}
