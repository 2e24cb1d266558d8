package net.zenmetor.bellamod.network.packets;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.zenmetor.bellamod.data.CharacterDataManager;
import net.zenmetor.bellamod.data.PlayerCharacterData;
import net.zenmetor.bellamod.network.NetworkHandler;
import net.zenmetor.bellamod.util.CuriosLayoutLoader;
import net.zenmetor.bellamod.util.CuriosSnapshotUtil;

/**
 * Asks for the sender's own sheet. The reply is not an admin view, so the client only caches it
 * and runs the callbacks ClientCharacterDataCache.ensureDataLoaded queued.
 */
public class RequestCharacterDataPacket {

    public static void encode(RequestCharacterDataPacket packet, FriendlyByteBuf buf) {
    }

    public static RequestCharacterDataPacket decode(FriendlyByteBuf buf) {
        return new RequestCharacterDataPacket();
    }

    public static void handle(RequestCharacterDataPacket packet, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;

            PlayerCharacterData data = CharacterDataManager.getInstance().getOrCreateData(player.m_20148_());
            // A missing curios_layout.json sends no layout, and the client keeps its default.
            NetworkHandler.sendToClient(player, new SyncCharacterDataPacket(
                    data,
                    false,
                    CuriosSnapshotUtil.createSnapshot(player),
                    CuriosLayoutLoader.loadFromServer(player.f_8924_.m_177941_()).orElse(null)
            ));
        });
        ctx.get().setPacketHandled(true);
    }
}
