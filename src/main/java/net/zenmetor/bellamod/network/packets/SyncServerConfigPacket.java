package net.zenmetor.bellamod.network.packets;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;
import net.zenmetor.bellamod.client.ClientServerConfigCache;
import net.zenmetor.bellamod.client.gui.screens.CharacterCreatorScreen;
import net.zenmetor.bellamod.client.gui.screens.ServerConfigScreen;

/**
 * Packet to sync server configuration values from server to client.
 * This includes config values like initial skill points that need to be
 * synced from the server config to the client for proper display.
 */
public class SyncServerConfigPacket {
    /**
     * This single int is the whole payload.
     */
    private final int initialSkillPoints;

    public SyncServerConfigPacket(int initialSkillPoints) {
        this.initialSkillPoints = initialSkillPoints;
    }

    // --- Encoding / Decoding ---

    public static void encode(SyncServerConfigPacket packet, FriendlyByteBuf buf) {
        // Decode reads this one int back, so both sides must change together.
        buf.writeInt(packet.initialSkillPoints);
    }

    public static SyncServerConfigPacket decode(FriendlyByteBuf buf) {
        return new SyncServerConfigPacket(buf.readInt());
    }

    // --- Client-side handling ---

    public static void handle(SyncServerConfigPacket packet, Supplier<NetworkEvent.Context> ctx) {
        // The cache is set first, then any matching open screen is updated.
        ctx.get().enqueueWork(() -> {
            // This runs on the client
            ClientServerConfigCache.setInitialSkillPoints(packet.initialSkillPoints);
            
            // Update the current screen if it's open
            Minecraft mc = Minecraft.m_91087_();
            Screen currentScreen = mc.f_91080_;
            // Only an open screen of one of these two types is updated. Other screens are left
            // alone.
            if (currentScreen instanceof ServerConfigScreen) {
                ((ServerConfigScreen) currentScreen).updateConfigValues(packet.initialSkillPoints);
            }
            // The screen is read again before the second check, which is independent of the first.
            currentScreen = mc.f_91080_;
            if (currentScreen instanceof CharacterCreatorScreen) {
                ((CharacterCreatorScreen) currentScreen).updateInitialSkillPoints(packet.initialSkillPoints);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
