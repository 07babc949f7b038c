// Stand-in for Brigadier's ArgumentType (not the library's code): turns the typed text of one argument into a value.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {
    /** Parses the text typed for this argument (one word, or the rest of the line when takesRestOfLine). */
    T parse(String text) throws CommandSyntaxException;

    /** True when the argument takes the rest of the line, spaces included. */
    default boolean takesRestOfLine() { return false; }
}
