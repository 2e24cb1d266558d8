/*
 * Replaces the stored offer list of one trader with a list sent by an admin's client. Offers go
 * over the wire as a count followed by each offer's own encoding, and are read back the same way.
 */
package net.zenmetor.bellamod.network.packets;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.zenmetor.bellamod.trader.TraderOffer;
import net.zenmetor.bellamod.trader.TraderOfferManager;
import net.zenmetor.bellamod.util.PermissionHandler;

public class SaveTraderOffersPacket {
    private final String traderId;
    private final List<TraderOffer> offers;

    public SaveTraderOffersPacket(String traderId, List<TraderOffer> offers) {
        this.traderId = traderId;
        // Copies the given list, so later changes to the caller's list do not alter the packet.
        this.offers = new ArrayList<>(offers);
    }

    public static void encode(SaveTraderOffersPacket packet, FriendlyByteBuf buf) {
        buf.m_130070_(packet.traderId);
        buf.writeInt(packet.offers.size());
        for (TraderOffer o : packet.offers) o.encode(buf);
    }

    public static SaveTraderOffersPacket decode(FriendlyByteBuf buf) {
        String traderId = buf.m_130277_();
        // The count read here drives the loop; a count of 0 yields an empty list, which is passed
        // on as is.
        int count = buf.readInt();
        List<TraderOffer> offers = new ArrayList<>();
        for (int i = 0; i < count; i++) offers.add(TraderOffer.decode(buf));
        return new SaveTraderOffersPacket(traderId, offers);
    }

    public static void handle(SaveTraderOffersPacket packet, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            // Non-admins are ignored without a message; otherwise the whole list for this trader
            // id is handed over in one call.
            if (player == null || !PermissionHandler.isAdmin(player)) return;
            TraderOfferManager.getInstance().setOffers(packet.traderId, packet.offers);
        });
        ctx.get().setPacketHandled(true);
    }
}
