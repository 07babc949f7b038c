// Stand-in for Brigadier's Suggestions (not the library's code): a list of proposed texts.
package com.mojang.brigadier.suggestion;

import java.util.List;

public class Suggestions {
    private final List<Suggestion> list;

    public Suggestions(List<Suggestion> list) { this.list = List.copyOf(list); }

    public List<Suggestion> getList() { return list; }

    @Override public String toString() { return list.toString(); }
}
