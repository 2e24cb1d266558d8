/*
 * Pushes the server's configured starting skill points to the client. handle queues work on the
 * main thread that writes the value into ClientServerConfigCache and, if the screen held in
 * f_91080_ is a ServerConfigScreen or a CharacterCreatorScreen, hands the value to it so that open
 * screen updates in place.
 */
package net.zenmetor.bellamod.network.packets;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Packet to synchronize initial skill points to client
 */
public class SyncInitialSkillPointsPacket {

    private final int initialSkillPoints;

    public SyncInitialSkillPointsPacket(int initialSkillPoints) {
        this.initialSkillPoints = initialSkillPoints;
    }

    public static void encode(SyncInitialSkillPointsPacket packet, FriendlyByteBuf buf) {
        buf.writeInt(packet.initialSkillPoints);
    }

    public static SyncInitialSkillPointsPacket decode(FriendlyByteBuf buf) {
        return new SyncInitialSkillPointsPacket(buf.readInt());
    }

    /**
     * The cache is written whether or not either screen is open, so the value is kept even when no
     * matching screen is showing.
     */
    public static void handle(SyncInitialSkillPointsPacket packet, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            // Update client-side server config cache
            net.zenmetor.bellamod.client.ClientServerConfigCache.setInitialSkillPoints(packet.initialSkillPoints);
            
            net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.m_91087_();
            if (mc.f_91080_ instanceof net.zenmetor.bellamod.client.gui.screens.ServerConfigScreen screen) {
                screen.updateConfigValues(packet.initialSkillPoints);
            }
            // If Character Creator is open, update it with new initial skill points
            if (mc.f_91080_ instanceof net.zenmetor.bellamod.client.gui.screens.CharacterCreatorScreen creatorScreen) {
                creatorScreen.updateInitialSkillPoints(packet.initialSkillPoints);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
