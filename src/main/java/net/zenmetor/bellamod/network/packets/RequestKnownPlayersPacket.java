/*
 * Serves the known-players list to a player allowed to edit every profile. The empty packet is
 * only a trigger; SyncKnownPlayersPacket.sendTo builds the list from the admin's server and sends
 * it.
 */
package net.zenmetor.bellamod.network.packets;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.zenmetor.bellamod.util.PermissionHandler;

/**
 * Asks for the known players list (online and saved), for the admin player list and whitelist.
 */
public class RequestKnownPlayersPacket {

    public static void encode(RequestKnownPlayersPacket packet, FriendlyByteBuf buf) {
    }

    public static RequestKnownPlayersPacket decode(FriendlyByteBuf buf) {
        return new RequestKnownPlayersPacket();
    }

    public static void handle(RequestKnownPlayersPacket packet, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer admin = ctx.get().getSender();
            // Without a sending player there is nobody to check or answer, so the request is
            // dropped.
            if (admin == null) return;

            // The refusal returns before anything is sent, so a player without the permission gets
            // only the no_permission message.
            if (!PermissionHandler.canEditAllProfiles(admin)) {
                admin.m_213846_(Component.m_237115_("bellamod.admin.no_permission"));
                return;
            }

            SyncKnownPlayersPacket.sendTo(admin, admin.f_8924_);
        });
        ctx.get().setPacketHandled(true);
    }
}
