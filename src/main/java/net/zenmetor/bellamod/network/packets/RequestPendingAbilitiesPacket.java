/*
 * Carries no data; it asks the server to send the list of pending abilities to a sender who may
 * edit all profiles.
 */
package net.zenmetor.bellamod.network.packets;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.zenmetor.bellamod.util.PermissionHandler;

public class RequestPendingAbilitiesPacket {

    /**
     * With no fields, nothing is written, and decode just builds a new empty instance.
     */
    public static void encode(RequestPendingAbilitiesPacket packet, FriendlyByteBuf buf) {
    }

    public static RequestPendingAbilitiesPacket decode(FriendlyByteBuf buf) {
        return new RequestPendingAbilitiesPacket();
    }

    public static void handle(RequestPendingAbilitiesPacket packet, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer admin = ctx.get().getSender();
            if (admin == null) return;

            // Without permission the sender gets a chat message and no list.
            if (!PermissionHandler.canEditAllProfiles(admin)) {
                admin.m_213846_(Component.m_237115_("bellamod.admin.no_permission"));
                return;
            }

            // The reply is addressed only to the sender who asked.
            SyncPendingAbilitiesPacket.sendTo(admin);
        });
        ctx.get().setPacketHandled(true);
    }
}
