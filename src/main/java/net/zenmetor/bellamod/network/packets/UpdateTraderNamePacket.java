/*
 * Renames a trader entity at an admin client's request. The packet carries the trader's id and the
 * raw name text, and handle searches around the sender for the trader with that id and passes the
 * name to it.
 */
package net.zenmetor.bellamod.network.packets;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;
import net.zenmetor.bellamod.entity.TraderEntity;
import net.zenmetor.bellamod.util.PermissionHandler;

public class UpdateTraderNamePacket {

    private final String traderId;
    private final String nameRaw;

    public UpdateTraderNamePacket(String traderId, String nameRaw) {
        this.traderId = traderId;
        // A null name is stored as empty, so encode always has a string to write.
        this.nameRaw = nameRaw == null ? "" : nameRaw;
    }

    public static void encode(UpdateTraderNamePacket packet, FriendlyByteBuf buf) {
        buf.m_130070_(packet.traderId);
        buf.m_130070_(packet.nameRaw);
    }

    public static UpdateTraderNamePacket decode(FriendlyByteBuf buf) {
        return new UpdateTraderNamePacket(buf.m_130277_(), buf.m_130277_());
    }

    public static void handle(UpdateTraderNamePacket packet, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            var player = ctx.get().getSender();
            if (player == null) return;

            // Non-admins are dropped silently and get no reply.
            if (!PermissionHandler.isAdmin(player)) return;

            var level = player.m_284548_();

            // Look for the trader within 128 blocks of the admin
            TraderEntity found = null;
            for (TraderEntity e : level.m_45976_(TraderEntity.class,
                    player.m_20191_().m_82400_(128.0))) {
                if (e.getTraderId().equals(packet.traderId)) {
                    found = e;
                    break;
                }
            }
            // Only the first matching trader found in range is renamed, and an empty name is
            // passed on as null. If no trader matches, nothing changes and the sender gets no
            // feedback.
            if (found != null)
                found.setCustomNameFromRaw(packet.nameRaw.isEmpty() ? null : packet.nameRaw);
        });
        ctx.get().setPacketHandled(true);
    }
}
