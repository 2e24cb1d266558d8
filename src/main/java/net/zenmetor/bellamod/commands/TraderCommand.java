/*
 * Registers the level-2 /trader command tree for trader NPCs and their offers. spawn creates a
 * TraderEntity at the caller's position and tags it with a trader id; addoffer builds a one-input,
 * one-output TraderOffer, paid in a currency or bartered for an item, and files it under a trader
 * id in the TraderOfferManager singleton; listoffers prints that id's offers, clearoffers removes
 * them and reload calls the manager's reload. Offers are keyed only by the id string, so the offer
 * subcommands run the same whether or not a trader with that id has been spawned.
 */
package net.zenmetor.bellamod.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.zenmetor.bellamod.entity.ModEntities;
import net.zenmetor.bellamod.entity.TraderEntity;
import net.zenmetor.bellamod.trader.OfferSlot;
import net.zenmetor.bellamod.trader.TraderOffer;
import net.zenmetor.bellamod.trader.TraderOfferManager;

/**
 * Holds only the static register method; all work happens in the lambdas of the command tree it
 * builds.
 */
public class TraderCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
            Commands.m_82127_("trader")
                .requires(src -> src.m_6761_(2))

                .then(Commands.m_82127_("spawn")
                    .then(Commands.m_82129_("id", StringArgumentType.word())
                        .executes(ctx -> {
                            // Any single word is taken as the id; it is not checked against the
                            // ids that have offers.
                            String traderId = StringArgumentType.getString(ctx, "id");
                            ServerPlayer player = ctx.getSource().m_81375_();
                            ServerLevel level = player.m_284548_();

                            // Creation can return null, which is reported as a failure with result
                            // 0.
                            TraderEntity trader = ModEntities.TRADER.get().m_20615_(level);
                            if (trader == null) {
                                ctx.getSource().m_81352_(Component.m_237113_("Failed to create trader"));
                                return 0;
                            }

                            // The id and the position at the caller's coordinates are set before
                            // the entity is added to the level, so it enters the world already
                            // configured.
                            trader.setTraderId(traderId);
                            trader.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
                            level.m_7967_(trader);

                            ctx.getSource().m_288197_(() -> Component.m_237113_("Spawned trader '" + traderId + "'"), true);
                            return 1;
                        })
                    )
                )

                .then(Commands.m_82127_("addoffer")
                    .then(Commands.m_82129_("traderId", StringArgumentType.word())
                        .then(Commands.m_82127_("money")
                            .then(Commands.m_82129_("currency", StringArgumentType.word())
                                .then(Commands.m_82129_("amount", LongArgumentType.longArg(1))
                                    .then(Commands.m_82129_("outputItem", StringArgumentType.string())
                                        .then(Commands.m_82129_("outputCount", IntegerArgumentType.integer(1))
                                            .executes(ctx -> {
                                                // Argument bounds: amount is a long of at least 1
                                                // and outputCount an int of at least 1, so zero or
                                                // negative prices and counts are rejected by the
                                                // parser before this lambda runs.
                                                String traderId = StringArgumentType.getString(ctx, "traderId");
                                                String currency = StringArgumentType.getString(ctx, "currency");
                                                long amount = LongArgumentType.getLong(ctx, "amount");
                                                // outputItem uses StringArgumentType.string, so an
                                                // id containing a colon must be quoted, for example
                                                // "minecraft:apple".
                                                String outItem = StringArgumentType.getString(ctx, "outputItem");
                                                int outCount = IntegerArgumentType.getInteger(ctx, "outputCount");

                                                // The offer takes exactly one money slot as input
                                                // and one item slot as output; the item id is stored
                                                // as typed and not validated here.
                                                TraderOffer offer = new TraderOffer(
                                                    List.of(OfferSlot.money(currency, amount)),
                                                    List.of(OfferSlot.item(outItem, outCount)),
                                                    true
                                                );
                                                // addOffer files the offer under the id string
                                                // alone, so offers can be added before any trader
                                                // with that id is spawned.
                                                TraderOfferManager.getInstance().addOffer(traderId, offer);
                                                ctx.getSource().m_288197_(() -> Component.m_237113_("Added money offer to trader '" + traderId + "'"), true);
                                                return 1;
                                            })
                                        )
                                    )
                                )
                            )
                        )
                        .then(Commands.m_82127_("barter")
                            .then(Commands.m_82129_("inputItem", StringArgumentType.string())
                                .then(Commands.m_82129_("inputCount", IntegerArgumentType.integer(1))
                                    .then(Commands.m_82129_("outputItem", StringArgumentType.string())
                                        .then(Commands.m_82129_("outputCount", IntegerArgumentType.integer(1))
                                            .executes(ctx -> {
                                                String traderId = StringArgumentType.getString(ctx, "traderId");
                                                String inItem = StringArgumentType.getString(ctx, "inputItem");
                                                int inCount = IntegerArgumentType.getInteger(ctx, "inputCount");
                                                String outItem = StringArgumentType.getString(ctx, "outputItem");
                                                int outCount = IntegerArgumentType.getInteger(ctx, "outputCount");

                                                // Barter offers mirror the money form but take an
                                                // item slot as input, with both counts at least 1.
                                                TraderOffer offer = new TraderOffer(
                                                    List.of(OfferSlot.item(inItem, inCount)),
                                                    List.of(OfferSlot.item(outItem, outCount)),
                                                    true
                                                );
                                                TraderOfferManager.getInstance().addOffer(traderId, offer);
                                                ctx.getSource().m_288197_(() -> Component.m_237113_("Added barter offer to trader '" + traderId + "'"), true);
                                                return 1;
                                            })
                                        )
                                    )
                                )
                            )
                        )
                    )
                )

                .then(Commands.m_82127_("listoffers")
                    .then(Commands.m_82129_("traderId", StringArgumentType.word())
                        .executes(ctx -> {
                            String traderId = StringArgumentType.getString(ctx, "traderId");
                            List<TraderOffer> offers = TraderOfferManager.getInstance().getOffers(traderId);
                            if (offers.isEmpty()) {
                                ctx.getSource().m_288197_(() -> Component.m_237113_("No offers for trader '" + traderId + "'"), false);
                            } else {
                                ctx.getSource().m_288197_(() -> Component.m_237113_("Offers for '" + traderId + "' (" + offers.size() + "):"), false);
                                for (int i = 0; i < offers.size(); i++) {
                                    TraderOffer o = offers.get(i);
                                    // Offers whose isEnabled is false are still listed, tagged
                                    // [DISABLED].
                                    String status = o.isEnabled() ? "" : " [DISABLED]";
                                    // Each slot is rendered as amount and currency for money or as
                                    // count and id for items, then joined with " + "; an empty
                                    // input list prints free and an empty output list prints
                                    // nothing. For a 50 koga price and a 3 minecraft:apple output
                                    // the line reads "  [0] 50 koga → 3x minecraft:apple".
                                    String inputs = o.getInputSlots().stream()
                                        .map(s -> s.getType() == OfferSlot.Type.MONEY
                                            ? s.getAmount() + " " + s.getCurrencyType()
                                            : s.getItemCount() + "x " + s.getItemId())
                                        .reduce((a, b) -> a + " + " + b).orElse("free");
                                    String outputs = o.getOutputSlots().stream()
                                        .map(s -> s.getType() == OfferSlot.Type.MONEY
                                            ? s.getAmount() + " " + s.getCurrencyType()
                                            : s.getItemCount() + "x " + s.getItemId())
                                        .reduce((a, b) -> a + " + " + b).orElse("nothing");
                                    // The loop counter is copied into a final local so the message
                                    // lambda can capture it; the shown index is the offer's
                                    // position in the list.
                                    final int idx = i;
                                    ctx.getSource().m_288197_(() -> Component.m_237113_(
                                        "  [" + idx + "] " + inputs + " → " + outputs + status), false);
                                }
                            }
                            // Returns the offer count, which is 0 when the id has none.
                            return offers.size();
                        })
                    )
                )

                .then(Commands.m_82127_("clearoffers")
                    .then(Commands.m_82129_("traderId", StringArgumentType.word())
                        .executes(ctx -> {
                            String traderId = StringArgumentType.getString(ctx, "traderId");
                            // Reports success with result 1 whether or not the id had any offers.
                            TraderOfferManager.getInstance().clearOffers(traderId);
                            ctx.getSource().m_288197_(() -> Component.m_237113_("Cleared offers for trader '" + traderId + "'"), true);
                            return 1;
                        })
                    )
                )

                .then(Commands.m_82127_("reload")
                    .executes(ctx -> {
                        // Delegates to the manager's reload and reports success with result 1.
                        TraderOfferManager.getInstance().reload();
                        ctx.getSource().m_288197_(() -> Component.m_237113_("Reloaded all trader offers"), true);
                        return 1;
                    })
                )
        );
    }
}
