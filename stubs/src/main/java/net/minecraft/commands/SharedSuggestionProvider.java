// Stand-in for Minecraft's SharedSuggestionProvider (not the game's code): only the id-suggesting helper.
package net.minecraft.commands;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import net.minecraft.resources.ResourceLocation;

public interface SharedSuggestionProvider {
    /**
     * suggestResource: every id whose full text starts with what was typed, or, when the typed text
     * has no ':', every minecraft id whose path starts with it. Suggestions are full ids.
     */
    static CompletableFuture<Suggestions> m_82926_(Iterable<ResourceLocation> ids, SuggestionsBuilder builder) {
        String typed = builder.getRemaining().toLowerCase(Locale.ROOT);
        boolean noNamespace = typed.indexOf(':') < 0;
        for (ResourceLocation id : ids) {
            String full = id.toString();
            if (full.startsWith(typed) || noNamespace && id.getNamespace().equals("minecraft") && id.getPath().startsWith(typed)) {
                builder.suggest(full);
            }
        }
        return builder.buildFuture();
    }
}
