/*
 * Lets an admin place a new trader at a block position and go straight into its edit menu. The
 * server creates the entity, gives it a fresh random id, places it above the position, adds it to
 * the world, and registers an empty offer list under that id. It then opens the edit menu with no
 * offers and an empty name on both server and client.
 */
package net.zenmetor.bellamod.network.packets;

import java.util.Collections;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkHooks;
import net.zenmetor.bellamod.entity.ModEntities;
import net.zenmetor.bellamod.entity.TraderEntity;
import net.zenmetor.bellamod.menu.TraderEditMenu;
import net.zenmetor.bellamod.trader.TraderOfferManager;
import net.zenmetor.bellamod.util.PermissionHandler;

public class SpawnTraderPacket {
    private final BlockPos pos;

    public SpawnTraderPacket(BlockPos pos) {
        this.pos = pos;
    }

    public static void encode(SpawnTraderPacket packet, FriendlyByteBuf buf) {
        buf.m_130064_(packet.pos);
    }

    public static SpawnTraderPacket decode(FriendlyByteBuf buf) {
        return new SpawnTraderPacket(buf.m_130135_());
    }

    public static void handle(SpawnTraderPacket packet, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null || !PermissionHandler.isAdmin(player)) return;

            ServerLevel level = player.m_284548_();
            TraderEntity trader = ModEntities.TRADER.get().m_20615_(level);
            // If entity creation gives null, the request ends before any id is assigned or offers
            // are registered.
            if (trader == null) return;

            // The id is "trader_" followed by the first eight characters of a random UUID, which
            // are hex digits.
            String traderId = "trader_" + UUID.randomUUID().toString().substring(0, 8);
            trader.setTraderId(traderId);
            // Adding 0.5 to x and z centres the trader on the block, and adding 1.0 to y puts it
            // one block above the given position.
            trader.m_6034_(packet.pos.m_123341_() + 0.5, packet.pos.m_123342_() + 1.0, packet.pos.m_123343_() + 0.5);
            level.m_7967_(trader);

            // Register an empty offer list for the new trader
            TraderOfferManager.getInstance().setOffers(traderId, Collections.emptyList());

            // Open edit menu with the new ID.
            // Custom name defaults to empty on spawn.
            NetworkHooks.openScreen(player,
                    new MenuProvider() {
                        public Component m_5446_() {
                            return Component.m_237115_("bellamod.trader.edit.title");
                        }
                        public AbstractContainerMenu m_7208_(
                                int id, Inventory inv,
                                Player viewer) {
                            // The server menu gets an empty offer list and an empty template
                            // container of TEMPLATE_SLOTS size, matching the empty data written
                            // for the client below.
                            return new TraderEditMenu(id, inv,
                                    traderId, "", Collections.emptyList(),
                                    new SimpleContainer(TraderEditMenu.TEMPLATE_SLOTS));
                        }
                    },
                    buf -> TraderEditMenu.writeToBuffer(buf, traderId, "",
                            Collections.emptyList())
            );
        });
        ctx.get().setPacketHandled(true);
    }
}
