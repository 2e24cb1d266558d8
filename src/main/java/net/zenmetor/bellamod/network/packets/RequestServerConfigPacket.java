/*
 * Replies to a permitted admin with the server config values in a SyncServerConfigPacket; here
 * that is the single initial skill points setting. The request itself carries no data. The
 * permission check runs inside the queued work, and the packet is marked handled as soon as the
 * work is queued.
 */
package net.zenmetor.bellamod.network.packets;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.zenmetor.bellamod.config.ServerConfig;
import net.zenmetor.bellamod.network.NetworkHandler;
import net.zenmetor.bellamod.util.PermissionHandler;

/**
 * Asks for the server config values shown on the server config screen.
 */
public class RequestServerConfigPacket {

    public static void encode(RequestServerConfigPacket packet, FriendlyByteBuf buf) {
    }

    public static RequestServerConfigPacket decode(FriendlyByteBuf buf) {
        return new RequestServerConfigPacket();
    }

    public static void handle(RequestServerConfigPacket packet, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer admin = ctx.get().getSender();
            if (admin == null) return;

            // This is the same gate as the other admin requests: a player without
            // canEditAllProfiles gets the no_permission message and no config values.
            if (!PermissionHandler.canEditAllProfiles(admin)) {
                admin.m_213846_(Component.m_237115_("bellamod.admin.no_permission"));
                return;
            }

            NetworkHandler.sendToClient(admin, new SyncServerConfigPacket(ServerConfig.getInitialSkillPoints()));
        });
        ctx.get().setPacketHandled(true);
    }
}
