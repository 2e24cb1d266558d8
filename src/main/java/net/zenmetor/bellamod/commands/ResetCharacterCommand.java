/*
 * Registers /resetcharacter, which replaces a player's stored character data with a new
 * PlayerCharacterData built from only the UUID, saves it through CharacterDataManager, and syncs
 * it to that player's client when online. With no argument the caller is reset; with an argument
 * the target is found by UUID or by online name. Both branches require canEditAllProfiles, even
 * for the self-reset, after the requires predicate admits level-3 sources or players with that
 * permission.
 */
package net.zenmetor.bellamod.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.zenmetor.bellamod.data.CharacterDataManager;
import net.zenmetor.bellamod.data.PlayerCharacterData;
import net.zenmetor.bellamod.network.NetworkHandler;
import net.zenmetor.bellamod.network.packets.SyncCharacterDataPacket;
import net.zenmetor.bellamod.util.PermissionHandler;

/**
 * Resets character creation data for a player.
 * <p>
 * Usage:
 * - /resetcharacter - Reset your own character
 * - /resetcharacter <name|uuid> - Reset another player's character (admin)
 */
public class ResetCharacterCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("resetcharacter")
                .requires(source -> {
                    // A source at level 3 is admitted without the PermissionHandler test, which is
                    // why each branch checks canEditAllProfiles again.
                    if (source.m_6761_(3)) return true;
                    if (source.m_81373_() instanceof ServerPlayer player) {
                        return PermissionHandler.canEditAllProfiles(player);
                    }
                    return false;
                })

                .executes(context -> {
                    ServerPlayer admin = context.getSource().m_81375_();

                    if (!PermissionHandler.canEditAllProfiles(admin)) {
                        context.getSource().m_81352_(
                                Component.m_237115_("bellamod.admin.no_permission")
                        );
                        return 0;
                    }

                    // The no-argument form resets the caller's own record, keyed by the caller's
                    // UUID.
                    UUID playerUUID = admin.m_20148_();
                    PlayerCharacterData newData = new PlayerCharacterData(playerUUID);
                    // The record is set in the manager before it is saved, so saveData writes the
                    // fresh record; the same object is then sent to the caller's client.
                    CharacterDataManager.getInstance().setData(playerUUID, newData);
                    CharacterDataManager.getInstance().saveData(playerUUID);
                    NetworkHandler.sendToClient(admin, new SyncCharacterDataPacket(newData));

                    context.getSource().m_288197_(
                            () -> Component.m_237115_("bellamod.character.creation.reset_success"),
                            true
                    );

                    return 1;
                })

                .then(Commands.m_82129_("player", StringArgumentType.string())
                        .executes(context -> {
                            ServerPlayer admin = context.getSource().m_81375_();

                            if (!PermissionHandler.canEditAllProfiles(admin)) {
                                context.getSource().m_81352_(
                                        Component.m_237115_("bellamod.admin.no_permission")
                                );
                                return 0;
                            }

                            // Accepts either a UUID string or a player name;
                            // StringArgumentType.string also allows quoted values.
                            String playerArg = StringArgumentType.getString(context, "player");

                            ServerPlayer target = null;
                            UUID targetUUID = null;
                            String targetName = null;

                            PlayerList playerList = context.getSource().m_81377_().m_6846_();
                            // A UUID is tried first; UUID.fromString throws
                            // IllegalArgumentException for anything else, which moves the lookup
                            // to the name branch below.
                            try {
                                targetUUID = UUID.fromString(playerArg);
                                target = playerList.m_11259_(targetUUID);
                                if (target != null) {
                                    targetName = target.m_7755_().getString();
                                } else {
                                    // A valid UUID with no online player is still reset, and the
                                    // raw argument is used as the name in the feedback.
                                    targetName = playerArg;
                                }
                            } catch (IllegalArgumentException e) {
                                // Name lookup covers online players only, so a player who is not
                                // online can be reset only by UUID.
                                target = playerList.m_11255_(playerArg);
                                if (target == null) {
                                    context.getSource().m_81352_(
                                            Component.m_237110_("bellamod.command.player_not_found", playerArg)
                                    );
                                    return 0;
                                }
                                targetUUID = target.m_20148_();
                                targetName = target.m_7755_().getString();
                            }

                            // Copied into a final local because the feedback lambda below cannot
                            // capture targetName, which is reassigned.
                            final String finalTargetName = targetName;

                            PlayerCharacterData newData = new PlayerCharacterData(targetUUID);
                            CharacterDataManager.getInstance().setData(targetUUID, newData);
                            CharacterDataManager.getInstance().saveData(targetUUID);

                            // Only an online target is synced; a target that is not online gets no
                            // packet.
                            if (target != null) {
                                NetworkHandler.sendToClient(target, new SyncCharacterDataPacket(newData));
                            }

                            context.getSource().m_288197_(
                                    () -> Component.m_237110_("bellamod.character.creation.reset_player_success", finalTargetName),
                                    true
                            );

                            return 1;
                        })));
    }
}
