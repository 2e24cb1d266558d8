// Stand-in for Minecraft 1.20.1 (the game, not served here): a player argument, by name or @s, looked up among online players.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

public final class EntityArgument implements ArgumentType<EntityArgument.PlayerName> {
    /** The parsed argument: a player name, or "@s" for the source itself. */
    public record PlayerName(String name) {
    }

    private EntityArgument() {
    }

    public static EntityArgument m_91466_() {
        return new EntityArgument();
    }

    public static ServerPlayer m_91474_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        String player = context.getArgument(name, PlayerName.class).name();
        CommandSourceStack source = context.getSource();
        ServerPlayer found = player.equals("@s") ? source.m_81373_() instanceof ServerPlayer p ? p : null
                : source.m_81377_().m_6846_().m_11255_(player);
        if (found == null) throw new CommandSyntaxException("No player was found");
        return found;
    }

    @Override
    public PlayerName parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        // Only @s is read as a selector here, while Minecraft's player argument also takes @p, @r
        // and filtered selectors, and UUIDs.
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            if (reader.canRead() && reader.read() == 's') return new PlayerName("@s");
            reader.setCursor(start);
            throw reader.error("Only @s is supported as a selector here");
        }
        String name = reader.readUnquotedString();
        if (name.isEmpty()) throw reader.error("Expected a player name");
        return new PlayerName(name);
    }
}
