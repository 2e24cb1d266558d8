/*
 * Lets a player with rights to edit all profiles open another player's character data, even when
 * that player is offline. The server checks the permission, loads or creates the target's data,
 * and sends it back to the requester with a snapshot of the target's Curios.
 */
package net.zenmetor.bellamod.network.packets;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.zenmetor.bellamod.data.CharacterDataManager;
import net.zenmetor.bellamod.data.PlayerCharacterData;
import net.zenmetor.bellamod.network.NetworkHandler;
import net.zenmetor.bellamod.util.CuriosSnapshotUtil;
import net.zenmetor.bellamod.util.PermissionHandler;

public class RequestAdminPanelPacket {
    private final UUID targetPlayerUUID;

    public RequestAdminPanelPacket(UUID targetPlayerUUID) {
        this.targetPlayerUUID = targetPlayerUUID;
    }

    public static void encode(RequestAdminPanelPacket packet, FriendlyByteBuf buf) {
        // Only the target UUID travels; decode reads it back.
        buf.m_130077_(packet.targetPlayerUUID);
    }

    public static RequestAdminPanelPacket decode(FriendlyByteBuf buf) {
        return new RequestAdminPanelPacket(buf.m_130259_());
    }

    public static void handle(RequestAdminPanelPacket packet, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer admin = ctx.get().getSender();
            if (admin == null) return;

            // Verify admin has permission
            if (!PermissionHandler.canEditAllProfiles(admin)) {
                admin.m_213846_(Component.m_237115_("bellamod.admin.no_permission"));
                return;
            }

            // Get target player data
            PlayerCharacterData data = CharacterDataManager.getInstance().getData(packet.targetPlayerUUID);
            // Missing data is created rather than refused, so any UUID opens a profile.
            if (data == null) {
                data = CharacterDataManager.getInstance().getOrCreateData(packet.targetPlayerUUID);
            }

            ServerPlayer target = admin.f_8924_.m_6846_().m_11259_(packet.targetPlayerUUID);
            // Snapshot the target's Curios server-side; target is null when the player is offline.
            SyncCharacterDataPacket syncPacket = new SyncCharacterDataPacket(
                    data,
                    true,
                    CuriosSnapshotUtil.createSnapshot(target)
            );
            // The reply goes to the requesting admin, not the target. The true argument above sits
            // in the same place where ResetCharacterDataPacket passes true only for another
            // player's profile.
            NetworkHandler.sendToClient(admin, syncPacket);
        });
        ctx.get().setPacketHandled(true);
    }
}
