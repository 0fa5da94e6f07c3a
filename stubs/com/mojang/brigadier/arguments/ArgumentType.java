// Stand-in for Mojang Brigadier's ArgumentType: how much input an argument takes and what it means.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {
    /** The text this argument takes from the start of input: one word unless the type says otherwise. */
    default String take(String input) {
        int space = input.indexOf(' ');
        return space < 0 ? input : input.substring(0, space);
    }

    T parse(String text) throws CommandSyntaxException;
}
