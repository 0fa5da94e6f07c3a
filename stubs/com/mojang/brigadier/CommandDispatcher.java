// Stand-in for Mojang Brigadier's CommandDispatcher: holds the command trees and runs typed input.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    public void register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
    }

    /** Parses input (without the leading slash) for source and runs the command it reaches. */
    public int execute(String input, S source) throws CommandSyntaxException {
        return ArgumentBuilder.dispatch(roots, input, source, new HashMap<>(), "Unknown command: " + input);
    }
}
