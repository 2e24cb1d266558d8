/*
 * Runs one trade offer for a player who has a trader menu open on the server. The packet carries
 * only an offer index. handle looks the offer up in the server-side TraderMenu and answers a
 * missing menu, an out-of-range index, a disabled offer or an unaffordable cost with a failed
 * TraderActionResultPacket. Otherwise it takes the inputs, grants the outputs and replies with
 * success. Money slots go through the BridgeRegistry economy, keyed by the player's m_20148_
 * value, while item slots are counted, removed and built by registry id.
 */
package net.zenmetor.bellamod.network.packets;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.elvedor.bridge.BridgeRegistry;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.registries.ForgeRegistries;
import net.zenmetor.bellamod.BellaMod;
import net.zenmetor.bellamod.menu.TraderMenu;
import net.zenmetor.bellamod.network.NetworkHandler;
import net.zenmetor.bellamod.trader.OfferSlot;
import net.zenmetor.bellamod.trader.TraderOffer;

/**
 * Client -> Server packet requesting a trade for the offer at the given index.
 * The server re-reads the offer from its own TraderMenu state, validates
 * the player can afford it, applies inputs/outputs, then replies with a
 * {@link TraderActionResultPacket}.
 */
public class TraderActionPacket {

    /**
     * Position in tm.getOffers(). It is the only value sent, so every detail of the offer is read
     * from server state, and any int, including a negative one, can arrive here.
     */
    private final int offerIndex;

    public TraderActionPacket(int offerIndex) { this.offerIndex = offerIndex; }

    /**
     * Writes a single int, which decode must read back as its only value.
     */
    public static void encode(TraderActionPacket pkt, FriendlyByteBuf buf) { buf.writeInt(pkt.offerIndex); }

    public static TraderActionPacket decode(FriendlyByteBuf buf) { return new TraderActionPacket(buf.readInt()); }

    /**
     * The checks run in a fixed order on the queued task, and each failure sends its own message
     * and returns. Inputs are taken only after canAfford returns true, and outputs are granted
     * only after the inputs are taken.
     */
    public static void handle(TraderActionPacket pkt, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;

            AbstractContainerMenu menu = player.f_36096_;
            if (!(menu instanceof TraderMenu tm)) {
                NetworkHandler.sendToClient(player, new TraderActionResultPacket(false, "No trader open"));
                return;
            }

            List<TraderOffer> offers = tm.getOffers();
            // With 3 offers, indexes 0 to 2 pass, while -1 or 3 get the "Invalid offer" reply.
            if (pkt.offerIndex < 0 || pkt.offerIndex >= offers.size()) {
                NetworkHandler.sendToClient(player, new TraderActionResultPacket(false, "Invalid offer"));
                return;
            }

            TraderOffer offer = offers.get(pkt.offerIndex);
            if (!offer.isEnabled()) {
                NetworkHandler.sendToClient(player, new TraderActionResultPacket(false, "Offer not available"));
                return;
            }

            if (!canAfford(player, offer)) {
                NetworkHandler.sendToClient(player, new TraderActionResultPacket(false, "Not enough"));
                return;
            }

            applyInputCosts(player, offer);
            applyOutputRewards(player, offer);
            NetworkHandler.sendToClient(player, new TraderActionResultPacket(true, ""));
        });
        // Marked handled at once; the trade itself runs later on the queued task.
        ctx.get().setPacketHandled(true);
    }

    /**
     * Input slots are summed per currency and per item id before checking. Two slots asking 3 and
     * 2 of the same item therefore need 5 in total, not 3 and 2 checked separately.
     */
    private static boolean canAfford(ServerPlayer player, TraderOffer offer) {
        Map<String, Long> reqMoney = new HashMap<>();
        Map<String, Integer> reqItems = new HashMap<>();
        for (OfferSlot s : offer.getInputSlots()) {
            if (s.getType() == OfferSlot.Type.MONEY) {
                reqMoney.merge(s.getCurrencyType(), s.getAmount(), Long::sum);
            } else {
                reqItems.merge(s.getItemId(), s.getItemCount(), Integer::sum);
            }
        }
        // Items are checked first and need no economy. Any item short of its summed count ends the
        // check with false.
        for (var e : reqItems.entrySet()) if (!hasBarterItems(player, e.getKey(), e.getValue())) return false;
        // An offer whose outputs pay money is refused while BridgeRegistry is not ready, even when
        // all of its inputs are items.
        if (!BridgeRegistry.isReady() && offer.getOutputSlots().stream().anyMatch(s -> s.getType() == OfferSlot.Type.MONEY)) return false;
        if (!reqMoney.isEmpty()) {
            if (!BridgeRegistry.isReady()) return false;
            // An IllegalStateException from getEconomy or has is logged and counts as not
            // affordable.
            try {
                for (var e : reqMoney.entrySet()) {
                    if (!BridgeRegistry.getEconomy().has(player.m_20148_(), e.getKey(), e.getValue())) return false;
                }
            } catch (IllegalStateException e) {
                BellaMod.LOGGER.warn("Bridge economy not ready: {}", e.getMessage());
                return false;
            }
        }
        return true;
    }

    /**
     * Unlike canAfford, costs are applied slot by slot without summing. A withdrawal that throws
     * IllegalStateException is logged, and the loop continues with the remaining slots.
     */
    private static void applyInputCosts(ServerPlayer player, TraderOffer offer) {
        for (OfferSlot s : offer.getInputSlots()) {
            if (s.getType() == OfferSlot.Type.MONEY) {
                try {
                    BridgeRegistry.getEconomy().withdraw(player.m_20148_(), s.getCurrencyType(), s.getAmount());
                } catch (IllegalStateException e) {
                    BellaMod.LOGGER.warn("Failed to withdraw {} {}: {}", s.getAmount(), s.getCurrencyType(), e.getMessage());
                }
            } else {
                takeBarterItems(player, s.getItemId(), s.getItemCount());
            }
        }
    }

    /**
     * Money outputs are deposited slot by slot, and failures are logged. Item outputs come from
     * buildItemStack. A stack for which m_41619_ is false and that m_36054_ rejects is passed to
     * m_36176_ instead.
     */
    private static void applyOutputRewards(ServerPlayer player, TraderOffer offer) {
        for (OfferSlot s : offer.getOutputSlots()) {
            if (s.getType() == OfferSlot.Type.MONEY) {
                try {
                    BridgeRegistry.getEconomy().deposit(player.m_20148_(), s.getCurrencyType(), s.getAmount());
                } catch (IllegalStateException e) {
                    BellaMod.LOGGER.warn("Failed to deposit {} {}: {}", s.getAmount(), s.getCurrencyType(), e.getMessage());
                }
            } else {
                ItemStack stack = buildItemStack(s);
                if (!stack.m_41619_() && !player.m_150109_().m_36054_(stack)) {
                    player.m_36176_(stack, false);
                }
            }
        }
    }

    /**
     * An id with no registered item returns false. Otherwise it sums m_41613_ over the stacks in
     * f_35974_ for which m_150930_(item) holds. For example, stacks of 4 and 2 give 6, which
     * covers a count of 5.
     */
    private static boolean hasBarterItems(ServerPlayer player, String itemId, int count) {
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(itemId));
        if (item == null) return false;
        int found = 0;
        for (ItemStack is : player.m_150109_().f_35974_) {
            if (is.m_150930_(item)) found += is.m_41613_();
        }
        return found >= count;
    }

    /**
     * Shrinks matching stacks in list order with m_41774_. For count 5 and stacks of 4 and 2, it
     * takes 4, then 1, leaving 1 in the second stack; once toRemove reaches 0, later stacks are
     * skipped.
     */
    private static void takeBarterItems(ServerPlayer player, String itemId, int count) {
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(itemId));
        if (item == null) return;
        int toRemove = count;
        for (ItemStack is : player.m_150109_().f_35974_) {
            if (is.m_150930_(item) && toRemove > 0) {
                int take = Math.min(is.m_41613_(), toRemove);
                is.m_41774_(take);
                toRemove -= take;
            }
        }
    }

    /**
     * An unregistered id yields ItemStack.f_41583_. NBT text that TagParser cannot parse is
     * swallowed, and the stack keeps only its item and count.
     */
    private static ItemStack buildItemStack(OfferSlot slot) {
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(slot.getItemId()));
        if (item == null) return ItemStack.f_41583_;
        ItemStack stack = new ItemStack(item, slot.getItemCount());
        if (slot.getItemNbt() != null) {
            try { stack.m_41751_(TagParser.m_129359_(slot.getItemNbt())); }
            catch (Exception ignored) {}
        }
        return stack;
    }
}
