/*
 * Registers /bridgetest, which checks that BridgeRegistry is ready, then reads the calling
 * player's balances in three currencies through the economy bridge and their primary group through
 * the permission bridge, reporting each in chat. It has no requires predicate, so any source can
 * run it, but only player sources get past the instanceof check.
 */
package net.zenmetor.bellamod.commands;

import com.mojang.brigadier.CommandDispatcher;

import net.elvedor.bridge.BridgeRegistry;
import net.elvedor.bridge.api.IEconomyBridge;
import net.elvedor.bridge.api.IPermissionBridge;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/**
 * Test command to verify BellaMod → Bridge → BellaAddon connectivity.
 * Requires BellaAddon to be loaded and to have registered the bridge.
 * Usage: /bridgetest
 */
public class BridgeTestCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("bridgetest")
                .executes(ctx -> {
                    Entity source = ctx.getSource().m_81373_();
                    if (source instanceof ServerPlayer player) {
                        // Checked before either bridge is fetched, so a registry that is not ready
                        // ends the command with result 0 and a chat message.
                        if (!BridgeRegistry.isReady()) {
                            player.m_213846_(Component.m_237113_("§cBridge not ready. Is BellaAddon loaded and did it register the bridge?"));
                            return 0;
                        }
                        try {
                            IEconomyBridge economy = BridgeRegistry.getEconomy();
                            double koga = economy.getBalance(player.m_20148_(), "koga");
                            double loren = economy.getBalance(player.m_20148_(), "loren");
                            double auren = economy.getBalance(player.m_20148_(), "auren");
                            // Balances are doubles cast to long for display, which drops any
                            // fraction: a balance of 12.9 shows as 12.
                            player.m_213846_(Component.m_237113_(
                                    "§aBridge OK. Your purse: §fKoga §e" + (long) koga + "§f, Loren §7" + (long) loren + "§f, Auren §6" + (long) auren));
                            IPermissionBridge perm = BridgeRegistry.getPermissions();
                            String group = perm.getPrimaryGroup(player.m_20148_());
                            // The group line is skipped when the bridge returns null or an empty
                            // string.
                            if (group != null && !group.isEmpty()) {
                                player.m_213846_(Component.m_237113_("§7Primary group: " + group));
                            }
                            return 1;
                        } catch (IllegalStateException e) {
                            // Only IllegalStateException is caught; any other exception from the
                            // bridges propagates out of the command.
                            player.m_213846_(Component.m_237113_("§cBridge error: " + e.getMessage()));
                            return 0;
                        }
                    }
                    // Reached for any non-player source, including the console.
                    ctx.getSource().m_81352_(Component.m_237113_("Run as a player"));
                    return 0;
                })
        );
    }
}
