/*
 * Opens the trader edit menu for an admin, given a trader id. The server loads the stored offers
 * for that id and takes the display name from a loaded trader entity with the same id. It then
 * opens a menu whose server side is built from those offers and whose client side receives the
 * same id, name and offers as extra buffer data.
 */
package net.zenmetor.bellamod.network.packets;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkHooks;
import net.zenmetor.bellamod.entity.TraderEntity;
import net.zenmetor.bellamod.menu.TraderEditMenu;
import net.zenmetor.bellamod.trader.TraderOffer;
import net.zenmetor.bellamod.trader.TraderOfferManager;
import net.zenmetor.bellamod.util.PermissionHandler;

public class RequestTraderEditPacket {
    private final String traderId;

    public RequestTraderEditPacket(String traderId) {
        this.traderId = traderId;
    }

    public static void encode(RequestTraderEditPacket packet, FriendlyByteBuf buf) {
        buf.m_130070_(packet.traderId);
    }

    public static RequestTraderEditPacket decode(FriendlyByteBuf buf) {
        return new RequestTraderEditPacket(buf.m_130277_());
    }

    public static void handle(RequestTraderEditPacket packet, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            // Non-admins are ignored silently, with no chat message.
            if (player == null || !PermissionHandler.isAdmin(player)) return;

            // Fetch current offers (may be empty — admin can add new ones).
            List<TraderOffer> offers =
                    TraderOfferManager.getInstance().getOffers(packet.traderId);

            // Find the custom name from the live trader entity
            String nameRaw = "";
            var level = player.m_284548_();
            // The first trader in the searched area whose id matches supplies the name; if none is
            // found, the name stays empty.
            for (TraderEntity e :
                    level.m_45976_(TraderEntity.class,
                            player.m_20191_().m_82400_(128.0))) {
                if (e.getTraderId().equals(packet.traderId)) {
                    nameRaw = e.getCustomNameRaw();
                    break;
                }
            }
            // A final copy is needed because the anonymous menu provider and the buffer lambda
            // both capture it.
            final String name = nameRaw;

            // openScreen builds the server menu from m_7208_ and sends what the writer lambda puts
            // in the buffer to the client, so both must carry the same id, name and offers.
            NetworkHooks.openScreen(player,
                    new MenuProvider() {
                        public Component m_5446_() {
                            return Component.m_237115_("bellamod.trader.edit.title");
                        }
                        public AbstractContainerMenu m_7208_(
                                int id, Inventory inv,
                                Player viewer) {
                            // The template container is sized TEMPLATE_SLOTS and filled from the
                            // current offers, so the menu opens showing them.
                            var template = new SimpleContainer(TraderEditMenu.TEMPLATE_SLOTS);
                            TraderEditMenu.populateTemplateFromOffers(template, offers);
                            return new TraderEditMenu(id, inv,
                                    packet.traderId, name, offers, template);
                        }
                    },
                    buf -> TraderEditMenu.writeToBuffer(buf, packet.traderId, name, offers)
            );
        });
        ctx.get().setPacketHandled(true);
    }
}
