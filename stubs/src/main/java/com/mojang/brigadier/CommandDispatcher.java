// Stand-in for Mojang's brigadier command library (not served here): holds the command tree, parses and runs command lines.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Walks the tree depth first and runs the first path that matches the whole line. Brigadier's
 * redirects, forks and result consumers have nothing matching them here.
 */
public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /** Parses the line (without a leading slash) against the nodes the source may use, then runs the command found. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> args = new LinkedHashMap<>();
        Command<S> command = parse(root, new StringReader(input), source, args);
        return command.run(new CommandContext<>(source, input, args));
    }

    private Command<S> parse(CommandNode<S> node, StringReader reader, S source, Map<String, Object> args) throws CommandSyntaxException {
        if (!reader.canRead() && node != root) {
            if (node.getCommand() != null) return node.getCommand();
            throw reader.error("Unknown or incomplete command");
        }
        int start = reader.getCursor();
        List<CommandNode<S>> children = new ArrayList<>();
        // Literals are tried first. Brigadier tries only the literal whose word matches, or else
        // only the arguments. Here, a matching literal that fails further on falls through to the
        // argument children.
        for (CommandNode<S> c : node.getChildren()) if (c instanceof LiteralCommandNode) children.add(c);
        for (CommandNode<S> c : node.getChildren()) if (!(c instanceof LiteralCommandNode)) children.add(c);
        CommandSyntaxException best = null;
        for (CommandNode<S> child : children) {
            if (!child.canUse(source)) continue;
            reader.setCursor(start);
            Map<String, Object> childArgs = new LinkedHashMap<>(args);
            try {
                if (child instanceof LiteralCommandNode<S> literal) {
                    int end = reader.getString().indexOf(' ', start);
                    String word = reader.getString().substring(start, end < 0 ? reader.getString().length() : end);
                    if (!word.equals(literal.getLiteral())) continue;
                    reader.setCursor(start + word.length());
                } else if (child instanceof ArgumentCommandNode<S, ?> argument) {
                    childArgs.put(argument.getName(), argument.getType().parse(reader));
                }
                if (reader.canRead()) {
                    if (reader.peek() != ' ') throw reader.error("Expected whitespace to end one argument, but found trailing data");
                    reader.skip();
                }
                Command<S> command = parse(child, reader, source, childArgs);
                args.putAll(childArgs);
                return command;
            } catch (CommandSyntaxException e) {
                if (best == null || e.getCursor() > best.getCursor()) best = e;
            }
        }
        reader.setCursor(start);
        if (best != null) throw best;
        throw reader.error(node == root ? "Unknown command" : "Incorrect argument for command");
    }
}
