/*
 * Registers the /marketboard command tree with selfbuy, sales limit_per_player, currency and sound
 * subcommands that change MarketBoardState. Each executor checks permission level 2 through
 * CommandPerms, reads its argument, fetches the state from the source's server, applies the change
 * and replies to the source. It returns 1 on success and 0 on refusal or rejection. Only currency
 * and sound changes are followed by Networking.broadcastConfigToAll; selfbuy and the listing limit
 * are changed on the server state alone.
 */
package com.example.marketboard.command;

import com.example.marketboard.hv.MarketBoardState;
import com.example.marketboard.net.Networking;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.concurrent.CompletableFuture;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;

public final class MarketBoardCommands {
    private MarketBoardCommands() {}

    /**
     * Level 2 is the threshold for every subcommand in this tree.
     */
    private static boolean isAdmin(CommandSourceStack src) {
        return CommandPerms.hasLevel(src, 2);
    }

    /**
     * Offers every registered item id as a completion. Suggestions only help typing, and the
     * chosen text is still checked by setCurrencyItemId.
     */
    private static CompletableFuture<Suggestions> suggestItemIds(SuggestionsBuilder b) {
        return SharedSuggestionProvider.m_82926_(BuiltInRegistries.f_257033_.m_6566_(), b);
    }

    /**
     * Sends the refusal as an error message and returns 0, the failure result each executor uses.
     */
    private static int deny(CommandSourceStack src) {
        if (src != null) src.m_81352_(Component.m_237113_("Permission required (OP2+)."));
        return 0;
    }

    /**
     * Branches are only attached to root until the final dispatcher.register call adds the whole
     * tree.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.m_82127_("marketboard");

        // selfbuy <bool>
        root.then(Commands.m_82127_("selfbuy")
                .then(Commands.m_82129_("value", BoolArgumentType.bool())
                        .executes(ctx -> {
                            // The check sits inside the executor, not in a requires clause, so the
                            // command stays visible to everyone and non-admins receive the denial
                            // text.
                            if (!isAdmin(ctx.getSource())) return deny(ctx.getSource());
                            boolean v = BoolArgumentType.getBool(ctx, "value");
                            MarketBoardState st = MarketBoardState.getAnyOverworld(ctx.getSource().m_81377_());
                            st.setSelfBuyAllowed(v);
                            // The reply text is built lazily by the supplier lambda.
                            ctx.getSource().m_288197_(() -> Component.m_237113_("[MarketBoard] selfbuy = " + v), true);
                            return 1;
                        })
                )
        );

        // sales limit_per_player <1..80>
        root.then(Commands.m_82127_("sales")
                .then(Commands.m_82127_("limit_per_player")
                        .then(Commands.m_82129_("value", IntegerArgumentType.integer(MarketBoardState.MIN_MAX_LISTINGS_PER_PLAYER, MarketBoardState.MAX_MAX_LISTINGS_PER_PLAYER))
                                .executes(ctx -> {
                                    // Brigadier's integer bounds reject values outside
                                    // MIN_MAX_LISTINGS_PER_PLAYER to MAX_MAX_LISTINGS_PER_PLAYER
                                    // before this runs, so the setter only sees in-range numbers.
                                    if (!isAdmin(ctx.getSource())) return deny(ctx.getSource());
                                    int v = IntegerArgumentType.getInteger(ctx, "value");
                                    MarketBoardState st = MarketBoardState.getAnyOverworld(ctx.getSource().m_81377_());
                                    st.setMaxListingsPerPlayer(v);
                                    // The reply reads the limit back from the state instead of
                                    // echoing v, so it shows what was stored.
                                    ctx.getSource().m_288197_(() -> Component.m_237113_("[MarketBoard] sales.limit_per_player = " + st.getMaxListingsPerPlayer()), true);
                                    return 1;
                                })
                        )
                )
        );

        // currency <item_id>
        root.then(Commands.m_82127_("currency")
                .then(Commands.m_82129_("item", StringArgumentType.greedyString())
                        .suggests((ctx, b) -> suggestItemIds(b))
                        .executes(ctx -> {
                            if (!isAdmin(ctx.getSource())) return deny(ctx.getSource());
                            // greedyString takes the rest of the line, spaces included. The trim
                            // turns " minecraft:diamond " into "minecraft:diamond" before
                            // validation.
                            String raw = StringArgumentType.getString(ctx, "item").trim();

                            MarketBoardState st = MarketBoardState.getAnyOverworld(ctx.getSource().m_81377_());
                            // A false result means the id was rejected. The method then returns 0
                            // and broadcasts nothing.
                            boolean ok = st.setCurrencyItemId(raw);
                            if (!ok) {
                                ctx.getSource().m_81352_(Component.m_237113_("Invalid item: " + raw));
                                return 0;
                            }

                            // The broadcast runs only after the state accepted the id, so a
                            // rejected currency is never sent out.
                            Networking.broadcastConfigToAll(ctx.getSource().m_81377_());
                            ctx.getSource().m_288197_(() -> Component.m_237113_("[MarketBoard] currency = " + st.getCurrencyItemIdString()), true);
                            return 1;
                        })
                )
        );

        // sound <bool>  => active/désactive le son écouté par les clients
        root.then(Commands.m_82127_("sound")
                .then(Commands.m_82129_("value", BoolArgumentType.bool())
                        .executes(ctx -> {
                            if (!isAdmin(ctx.getSource())) return deny(ctx.getSource());
                            boolean v = BoolArgumentType.getBool(ctx, "value");
                            MarketBoardState st = MarketBoardState.getAnyOverworld(ctx.getSource().m_81377_());
                            // The state is updated before broadcastConfigToAll is called on the
                            // next step.
                            st.setBlockSoundEnabled(v);

                            Networking.broadcastConfigToAll(ctx.getSource().m_81377_());
                            ctx.getSource().m_288197_(() -> Component.m_237113_("[MarketBoard] sound = " + v), true);
                            return 1;
                        })
                )
        );

        // Registering root adds all four branches under the marketboard literal in one call.
        dispatcher.register(root);
    }
}
