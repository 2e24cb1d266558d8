/*
 * Registers /adminpanel, which, after a permission check, sends a packet only to the calling
 * player's own client: with no argument an OpenBaseAdminPanelPacket, with a player argument a
 * SyncCharacterDataPacket holding the target's character data from CharacterDataManager and a
 * Curios snapshot of the target. Access is checked twice, first in the requires predicate that
 * decides whether the command is usable at all, then in each executes branch through
 * PermissionHandler.canOpenAdminPanel.
 */
package net.zenmetor.bellamod.commands;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.zenmetor.bellamod.data.CharacterDataManager;
import net.zenmetor.bellamod.network.NetworkHandler;
import net.zenmetor.bellamod.network.packets.OpenBaseAdminPanelPacket;
import net.zenmetor.bellamod.network.packets.SyncCharacterDataPacket;
import net.zenmetor.bellamod.util.CuriosSnapshotUtil;
import net.zenmetor.bellamod.util.PermissionHandler;

/**
 * Admin panel commands:
 * - /adminpanel - Admin-only version, opens base admin panel
 * - /adminpanel <player> - Opens panel to view/edit a specific player's profile
 *
 * Permission requirements:
 * - Requires OP level 2 or the admin panel permission from PermissionHandler
 */
public class AdminPanelCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("adminpanel")
                .requires(source -> {
                    // A source that passes the level-2 check is admitted even without the panel
                    // permission, so the executes branches must test canOpenAdminPanel again.
                    if (source.m_6761_(2)) return true;
                    // Non-player sources such as the console get no PermissionHandler fallback and
                    // are rejected here unless they passed the level check.
                    if (source.m_81373_() instanceof ServerPlayer player) {
                        return PermissionHandler.canOpenAdminPanel(player);
                    }
                    return false;
                })
                // /adminpanel - Opens base admin panel
                .executes(context -> {
                    ServerPlayer admin = context.getSource().m_81375_();

                    // Repeats the permission test because the requires predicate may have admitted
                    // the caller by level alone; failing it sends the no_permission message and
                    // returns 0.
                    if (!PermissionHandler.canOpenAdminPanel(admin)) {
                        context.getSource().m_81352_(
                                Component.m_237115_("bellamod.admin.no_permission"));
                        return 0;
                    }

                    // The packet is built with no arguments and goes only to the caller's client.
                    NetworkHandler.sendToClient(admin, new OpenBaseAdminPanelPacket());
                    context.getSource().m_288197_(
                            () -> Component.m_237115_("bellamod.admin.base_panel.opened"),
                            true
                    );
                    return 1;
                })
                // /adminpanel <player> - Opens panel to view player's profile
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(context -> {
                            ServerPlayer admin = context.getSource().m_81375_();
                            // The target is resolved before the permission check below, so any
                            // error raised while resolving it reaches the caller first.
                            ServerPlayer target = EntityArgument.m_91474_(context, "player");

                            if (!PermissionHandler.canOpenAdminPanel(admin)) {
                                context.getSource().m_81352_(
                                        Component.m_237115_("bellamod.admin.no_permission"));
                                return 0;
                            }

                            // Open admin panel with target player's data
                            NetworkHandler.sendToClient(admin, new SyncCharacterDataPacket(
                                    CharacterDataManager.getInstance().getOrCreateData(target.m_20148_()),
                                    true,
                                    CuriosSnapshotUtil.createSnapshot(target)
                            ));

                            // The target itself is sent nothing; only the admin's client receives
                            // the synced data, and the feedback names the target using the string
                            // of m_7755_.
                            context.getSource().m_288197_(
                                    () -> Component.m_237110_("bellamod.admin.panel.opened", target.m_7755_().getString()),
                                    true
                            );
                            return 1;
                        }))
        );
    }
}
