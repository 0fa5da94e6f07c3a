// Stand-in for Mojang Brigadier's ArgumentBuilder: a node of a command tree, used directly as the node.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    private final List<ArgumentBuilder<S, ?>> children = new ArrayList<>();
    private Command<S> command;
    private Predicate<S> requirement = source -> true;

    protected abstract T getThis();

    /** Reads this node from the start of input, storing an argument's value; the rest of input, or null. */
    protected abstract String match(String input, Map<String, Object> arguments) throws CommandSyntaxException;

    public T then(ArgumentBuilder<S, ?> child) {
        children.add(child);
        return getThis();
    }

    public T executes(Command<S> command) {
        this.command = command;
        return getThis();
    }

    public T requires(Predicate<S> requirement) {
        this.requirement = requirement;
        return getThis();
    }

    /** A node whose requirement fails for the source is unknown to it. */
    public static <S> int dispatch(List<ArgumentBuilder<S, ?>> nodes, String input, S source,
            Map<String, Object> arguments, String unknown) throws CommandSyntaxException {
        CommandSyntaxException failure = new CommandSyntaxException(unknown);
        for (ArgumentBuilder<S, ?> node : nodes) {
            if (!node.requirement.test(source)) continue;
            String rest;
            try {
                rest = node.match(input, arguments);
            } catch (CommandSyntaxException e) {
                failure = e;
                continue;
            }
            if (rest == null) continue;
            if (!rest.isEmpty()) {
                return dispatch(node.children, rest, source, arguments, "Incorrect argument for command: " + rest);
            }
            if (node.command == null) throw new CommandSyntaxException("Incomplete command");
            return node.command.run(new CommandContext<>(source, arguments));
        }
        throw failure;
    }

    /** What follows token in input, less the one space between them. */
    static String after(String input, String token) {
        String rest = input.substring(token.length());
        return rest.startsWith(" ") ? rest.substring(1) : rest;
    }
}
