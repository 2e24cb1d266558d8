/*
 * Replaces a player's character data with a fresh record that holds only the configured starting
 * skill points. Only a sender who may edit all profiles can do this, for any target UUID including
 * their own. The new data is stored, saved, sent back to the sender and confirmed with a chat
 * message.
 */
package net.zenmetor.bellamod.network.packets;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.zenmetor.bellamod.config.ServerConfig;
import net.zenmetor.bellamod.data.CharacterDataManager;
import net.zenmetor.bellamod.data.PlayerCharacterData;
import net.zenmetor.bellamod.network.NetworkHandler;
import net.zenmetor.bellamod.util.PermissionHandler;

public class ResetCharacterDataPacket {

    private final UUID targetPlayerUUID;

    public ResetCharacterDataPacket(UUID targetPlayerUUID) {
        this.targetPlayerUUID = targetPlayerUUID;
    }

    public static void encode(ResetCharacterDataPacket packet, FriendlyByteBuf buf) {
        buf.m_130077_(packet.targetPlayerUUID);
    }

    public static ResetCharacterDataPacket decode(FriendlyByteBuf buf) {
        return new ResetCharacterDataPacket(buf.m_130259_());
    }

    public static void handle(ResetCharacterDataPacket packet, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;

            // Only players allowed to edit all profiles may reset their character data
            if (!PermissionHandler.canEditAllProfiles(player)) {
                player.m_213846_(Component.m_237115_("bellamod.admin.no_permission"));
                return;
            }

            // The target comes from the packet, not the sender, so one admin can reset another
            // player. Nothing from the old record carries over, because a new object replaces it
            // whole.
            UUID playerUUID = packet.targetPlayerUUID;

            // Create fresh character data
            PlayerCharacterData newData = new PlayerCharacterData(playerUUID);

            // Give initial skill points based on config
            int initialSkillPoints = ServerConfig.getInitialSkillPoints();
            newData.setAvailableSkillPoints(initialSkillPoints);

            // Store and save the fresh data
            CharacterDataManager.getInstance().setData(playerUUID, newData);
            // The save comes after setData so the fresh record is what gets written. The sync that
            // follows carries a flag that is true when the reset player is not the sender,
            // matching the true that RequestAdminPanelPacket passes for another player's profile.
            CharacterDataManager.getInstance().saveData(playerUUID);

            // Sync to the client
            NetworkHandler.sendToClient(player, new SyncCharacterDataPacket(newData, !playerUUID.equals(player.m_20148_())));

            player.m_213846_(Component.m_237115_("bellamod.character.creation.reset_success"));
        });
        ctx.get().setPacketHandled(true);
    }
}
