// Stand-in for Mojang Brigadier's StringArgumentType: one word, or the rest of the line.
package com.mojang.brigadier.arguments;

public class StringArgumentType implements ArgumentType<String> {
    private final boolean greedy;

    private StringArgumentType(boolean greedy) {
        this.greedy = greedy;
    }

    /**
     * Any characters before a space; Brigadier's word() allows only 0-9 A-Z a-z _ - . +
     */
    public static StringArgumentType word() {
        return new StringArgumentType(false);
    }

    public static StringArgumentType greedyString() {
        return new StringArgumentType(true);
    }

    @Override
    public String take(String input) {
        return greedy ? input : ArgumentType.super.take(input);
    }

    @Override
    public String parse(String text) {
        return text;
    }
}
