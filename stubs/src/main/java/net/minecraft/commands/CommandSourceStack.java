// Stand-in for Minecraft 1.20.1 (the game, not served here): who runs a command (a player or the server console) and with what op level.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import java.util.function.Supplier;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final Entity entity;
    private final int permissionLevel;

    /** A source for the server: the entity (null for the console) and its op level (0-4). */
    public CommandSourceStack(MinecraftServer server, Entity entity, int permissionLevel) {
        this.server = server;
        this.entity = entity;
        this.permissionLevel = permissionLevel;
    }

    public boolean m_6761_(int level) {
        return permissionLevel >= level;
    }

    public MinecraftServer m_81377_() {
        return server;
    }

    public Entity m_81373_() {
        return entity;
    }

    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) return player;
        throw new CommandSyntaxException("A player is required to run this command here");
    }

    public void m_288197_(Supplier<Component> message, boolean informAdmins) {
        send(message.get());
    }

    public void m_81352_(Component message) {
        send(Component.m_237119_().m_7220_(message).m_130940_(ChatFormatting.RED));
    }

    /** To the player's chat, or to stdout for the console. */
    private void send(Component message) {
        if (entity instanceof ServerPlayer player) player.m_213846_(message);
        else System.out.println(message.getString());
    }
}
