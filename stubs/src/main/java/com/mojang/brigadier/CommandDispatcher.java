// Stand-in for Brigadier's CommandDispatcher (not the library's code): parses a typed line against the registered tree.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.CompletableFuture;

/**
 * Words are separated by single spaces. At each node a literal child whose name equals the next
 * word wins; otherwise the argument children are tried in the order they were added, each parsing
 * the next word (or, for a greedy string, the rest of the line).
 */
public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null, null);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return root.getChild(node.getName());
    }

    public CommandNode<S> getRoot() { return root; }

    /** Runs the typed line (no leading slash) and returns the command's result. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> args = new HashMap<>();
        CommandNode<S> node = root;
        int cursor = 0;
        while (true) {
            if (cursor == input.length()) {
                if (node == root) throw error("Unknown command", input, cursor);
                if (node.getCommand() == null) throw error("Unknown or incomplete command", input, cursor);
                return node.getCommand().run(new CommandContext<>(source, args));
            }
            if (node != root) {
                if (input.charAt(cursor) != ' ') throw error("Expected a space", input, cursor);
                cursor++;
            }
            if (node.getChildren().isEmpty()) {
                String extra = input.substring(cursor);
                throw error(extra.isEmpty() ? "Trailing space" : "Too much input: '" + extra + "'", input, cursor);
            }
            Step<S> step = step(node, input, cursor);
            if (step.child == null) {
                if (step.failure != null) throw error(step.failure.getMessage(), input, cursor);
                String word = word(input, cursor);
                throw error(word.isEmpty() ? "Expected more input" : "Unknown word '" + word + "'", input, cursor);
            }
            if (!step.child.isLiteral()) args.put(step.child.getName(), step.value);
            node = step.child;
            cursor = step.end;
        }
    }

    /**
     * Suggestions for the last word of the typed line: literal children whose names start with it,
     * and the custom suggestions of argument children (a greedy string's text is the rest of the line).
     */
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) {
        Map<String, Object> args = new HashMap<>();
        CommandNode<S> node = root;
        int cursor = 0;
        while (true) {
            if (node != root) {
                if (cursor >= input.length() || input.charAt(cursor) != ' ') return CompletableFuture.completedFuture(new Suggestions(List.of()));
                cursor++;
            }
            String rest = input.substring(cursor);
            if (rest.indexOf(' ') >= 0) {
                Step<S> step = step(node, input, cursor);
                // A greedy argument stops the walk: the rest of the line is its text.
                if (step.child != null && (step.child.isLiteral() || !step.child.getType().takesRestOfLine())) {
                    if (!step.child.isLiteral()) args.put(step.child.getName(), step.value);
                    node = step.child;
                    cursor = step.end;
                    continue;
                }
            }
            return suggestHere(node, input, cursor, new CommandContext<>(source, new HashMap<>(args)));
        }
    }

    private CompletableFuture<Suggestions> suggestHere(CommandNode<S> node, String input, int cursor, CommandContext<S> context) {
        String rest = input.substring(cursor);
        boolean oneWord = rest.indexOf(' ') < 0;
        List<CompletableFuture<Suggestions>> parts = new ArrayList<>();
        SuggestionsBuilder literals = new SuggestionsBuilder(input, cursor);
        for (CommandNode<S> child : node.getChildren()) {
            if (child.isLiteral()) {
                if (oneWord && child.getName().toLowerCase(Locale.ROOT).startsWith(rest.toLowerCase(Locale.ROOT))) literals.suggest(child.getName());
            } else if (oneWord || child.getType().takesRestOfLine()) {
                SuggestionProvider<S> provider = child.getCustomSuggestions();
                // Here an argument without custom suggestions offers nothing; Brigadier falls back
                // to the argument type's own suggestions.
                if (provider == null) continue;
                try {
                    parts.add(provider.getSuggestions(context, new SuggestionsBuilder(input, cursor)));
                } catch (CommandSyntaxException e) {
                    // A throwing provider makes the whole combined result fail here; Brigadier
                    // ignores that child and still returns the others.
                    parts.add(CompletableFuture.failedFuture(e));
                }
            }
        }
        parts.add(literals.buildFuture());
        return CompletableFuture.allOf(parts.toArray(new CompletableFuture[0])).thenApply(done -> {
            TreeSet<String> texts = new TreeSet<>();
            for (CompletableFuture<Suggestions> part : parts) {
                for (Suggestion s : part.join().getList()) texts.add(s.getText());
            }
            List<Suggestion> list = new ArrayList<>();
            for (String text : texts) list.add(new Suggestion(text));
            return new Suggestions(list);
        });
    }

    /** The child of node matching the text at cursor, with where its text ends and its parsed value. */
    private Step<S> step(CommandNode<S> node, String input, int cursor) {
        String word = word(input, cursor);
        Step<S> step = new Step<>();
        for (CommandNode<S> child : node.getChildren()) {
            if (child.isLiteral() && child.getName().equals(word)) {
                step.child = child;
                step.end = cursor + word.length();
                return step;
            }
        }
        // Takes the first argument child that parses. Brigadier parses every candidate and keeps
        // the best result.
        for (CommandNode<S> child : node.getChildren()) {
            if (child.isLiteral()) continue;
            String text = child.getType().takesRestOfLine() ? input.substring(cursor) : word;
            if (text.isEmpty()) continue;
            try {
                step.value = child.getType().parse(text);
                step.child = child;
                step.end = cursor + text.length();
                step.failure = null;
                return step;
            } catch (CommandSyntaxException e) {
                if (step.failure == null) step.failure = e;
            }
        }
        return step;
    }

    private static String word(String input, int cursor) {
        int space = input.indexOf(' ', cursor);
        return space < 0 ? input.substring(cursor) : input.substring(cursor, space);
    }

    private static CommandSyntaxException error(String reason, String input, int cursor) {
        return new CommandSyntaxException(reason + " at position " + cursor + ": " + input.substring(0, cursor) + "<--[HERE]");
    }

    private static final class Step<S> {
        CommandNode<S> child;
        int end;
        Object value;
        CommandSyntaxException failure;
    }
}
