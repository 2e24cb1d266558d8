/*
 * Carries the outcome of a TraderActionPacket back to the client as a success flag and a message;
 * the server sends an empty message on success and a short reason on failure. On receipt the work
 * is queued and the result is handed to the TraderScreen, if one is showing.
 */
package net.zenmetor.bellamod.network.packets;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.network.NetworkEvent;
import net.zenmetor.bellamod.client.gui.screens.TraderScreen;

/** Server -> Client: result of a purchase attempt, forwarded to the open trader screen. */
public class TraderActionResultPacket {

    private final boolean success;
    private final String  message;

    public TraderActionResultPacket(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    /**
     * The order must match decode: the boolean first, then the string.
     */
    public static void encode(TraderActionResultPacket pkt, FriendlyByteBuf buf) {
        buf.writeBoolean(pkt.success);
        buf.m_130070_(pkt.message);
    }

    public static TraderActionResultPacket decode(FriendlyByteBuf buf) {
        return new TraderActionResultPacket(buf.readBoolean(), buf.m_130277_());
    }

    public static void handle(TraderActionResultPacket pkt, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> handleClient(pkt));
        ctx.get().setPacketHandled(true);
    }

    /**
     * Marked client-only; handle reaches it only through the queued lambda.
     */
    @OnlyIn(Dist.CLIENT)
    private static void handleClient(TraderActionResultPacket pkt) {
        Minecraft mc = Minecraft.m_91087_();
        // When mc.f_91080_ is not a TraderScreen, the result is dropped without effect.
        if (mc.f_91080_ instanceof TraderScreen ts) {
            ts.onPurchaseResult(pkt.success, pkt.message);
        }
    }
}
