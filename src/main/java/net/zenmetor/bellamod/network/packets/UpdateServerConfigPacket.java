/*
 * Lets a permitted player change the server's initial skill point setting from the client. The
 * packet carries one int, written and read as a single int, and handle checks the sender's
 * permission on the server thread before writing the value to ServerConfig.
 */
package net.zenmetor.bellamod.network.packets;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.zenmetor.bellamod.config.ServerConfig;
import net.zenmetor.bellamod.util.PermissionHandler;

public class UpdateServerConfigPacket {

    private final int initialSkillPoints;

    public UpdateServerConfigPacket(int initialSkillPoints) {
        this.initialSkillPoints = initialSkillPoints;
    }

    public static void encode(UpdateServerConfigPacket packet, FriendlyByteBuf buf) {
        buf.writeInt(packet.initialSkillPoints);
    }

    public static UpdateServerConfigPacket decode(FriendlyByteBuf buf) {
        return new UpdateServerConfigPacket(buf.readInt());
    }

    public static void handle(UpdateServerConfigPacket packet, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;

            if (!PermissionHandler.canEditAllProfiles(player)) {
                player.m_213846_(Component.m_237115_("bellamod.admin.no_permission"));
                return;
            }

            // Zero and above are accepted and saved through ServerConfig.SPEC so the value
            // persists. A negative value such as -1 leaves the config unchanged and only sends the
            // invalid-value message.
            if (packet.initialSkillPoints >= 0) {
                ServerConfig.INITIAL_SKILL_POINTS.set(packet.initialSkillPoints);
                ServerConfig.SPEC.save();
                player.m_213846_(Component.m_237115_("bellamod.admin.config.saved"));
            } else {
                player.m_213846_(Component.m_237115_("bellamod.admin.config.invalid_value"));
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
