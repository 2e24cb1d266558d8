/*
 * Packs a trader's data into a buffer as two strings and a counted list of offers, and each offer
 * writes and reads itself through TraderOffer.encode and TraderOffer.decode. handle queues
 * handleClient on the receiving side's work queue and marks the packet handled right away.
 */
package net.zenmetor.bellamod.network.packets;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.network.NetworkEvent;
import net.zenmetor.bellamod.trader.TraderOffer;

/**
 * Carries a trader's ID, raw display name and offers to the client.
 */
public class OpenTraderEditPacket {

    private final String traderId;
    private final String displayNameRaw;
    private final List<TraderOffer> offers;

    /**
     * offers must not be null, since copying it into a new ArrayList throws NullPointerException;
     * a null display name becomes the empty string, while traderId is stored as given.
     */
    public OpenTraderEditPacket(String traderId, String displayNameRaw, List<TraderOffer> offers) {
        this.traderId = traderId;
        this.displayNameRaw = displayNameRaw != null ? displayNameRaw : "";
        this.offers = new ArrayList<>(offers);
    }

    public static void encode(OpenTraderEditPacket msg, FriendlyByteBuf buf) {
        buf.m_130070_(msg.traderId);
        buf.m_130070_(msg.displayNameRaw);
        buf.writeInt(msg.offers.size());
        for (TraderOffer offer : msg.offers) {
            offer.encode(buf);
        }
    }

    /**
     * Reads the layout encode writes: trader id, display name, an int count, then that many
     * offers, each taken by TraderOffer.decode in turn.
     */
    public static OpenTraderEditPacket decode(FriendlyByteBuf buf) {
        String traderId = buf.m_130277_();
        String displayNameRaw = buf.m_130277_();
        int count = buf.readInt();
        List<TraderOffer> offers = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            offers.add(TraderOffer.decode(buf));
        }
        return new OpenTraderEditPacket(traderId, displayNameRaw, offers);
    }

    public static void handle(OpenTraderEditPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> handleClient(msg));
        ctx.get().setPacketHandled(true);
    }

    /**
     * Client-only, and reached solely from the work that handle queues.
     */
    @OnlyIn(Dist.CLIENT)
    private static void handleClient(OpenTraderEditPacket msg) {
    }
}
