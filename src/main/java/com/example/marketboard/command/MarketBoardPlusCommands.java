/*
 * Registers the /marketboardplus command tree for MarketBoardPlusState, with selfbuy, sales
 * limit_per_player, sound and a currency branch that keeps a list of allowed currencies through
 * list, add, remove and clear. Every executor checks permission level 2 through CommandPerms
 * before anything else, fetches the state with getAnyOverworld, acts on it and replies. It returns
 * 1 on success and 0 on refusal or failure. Currency add, remove and clear and the sound switch
 * are followed by MarketBoardPlusNetworking.broadcastConfigToAll. Selfbuy, the listing limit and
 * the read-only list are not.
 */
package com.example.marketboard.command;

import com.example.marketboard.hv.MarketBoardPlusState;
import com.example.marketboard.net.MarketBoardPlusNetworking;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;

public final class MarketBoardPlusCommands {
    private MarketBoardPlusCommands() {}

    /**
     * Level 2 gates every subcommand here, including the read-only currency list.
     */
    private static boolean isAdmin(CommandSourceStack src) {
        return CommandPerms.hasLevel(src, 2);
    }

    /**
     * Sends an error reply and returns 0, the result every executor here gives on refusal.
     */
    private static int deny(CommandSourceStack src) {
        if (src != null) src.m_81352_(Component.m_237113_("Permission required (OP2+)."));
        return 0;
    }

    /**
     * Completions cover all registered item ids whether or not they are allowed already, so remove
     * also suggests ids absent from the list.
     */
    private static CompletableFuture<Suggestions> suggestItemIds(SuggestionsBuilder b) {
        return SharedSuggestionProvider.m_82926_(BuiltInRegistries.f_257033_.m_6566_(), b);
    }

    /**
     * Nothing exists as a command until dispatcher.register at the end; before that, branches are
     * only attached to root.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.m_82127_("marketboardplus");

        // selfbuy <bool>
        root.then(Commands.m_82127_("selfbuy")
                .then(Commands.m_82129_("value", BoolArgumentType.bool())
                        .executes(ctx -> {
                            // The permission check runs inside each executor, so the command stays
                            // visible to everyone and non-admins reach the denial text.
                            if (!isAdmin(ctx.getSource())) return deny(ctx.getSource());
                            boolean v = BoolArgumentType.getBool(ctx, "value");
                            MarketBoardPlusState st = MarketBoardPlusState.getAnyOverworld(ctx.getSource().m_81377_());
                            st.setSelfBuyAllowed(v);
                            // selfbuy is stored without any broadcast, unlike the currency and
                            // sound changes below.
                            ctx.getSource().m_288197_(() -> Component.m_237113_("[MarketBoard+] selfbuy = " + v), true);
                            return 1;
                        })
                )
        );

        // sales limit_per_player <1..80>
        root.then(Commands.m_82127_("sales")
                .then(Commands.m_82127_("limit_per_player")
                        .then(Commands.m_82129_("value", IntegerArgumentType.integer(MarketBoardPlusState.MIN_MAX_LISTINGS_PER_PLAYER, MarketBoardPlusState.MAX_MAX_LISTINGS_PER_PLAYER))
                                .executes(ctx -> {
                                    // Brigadier's bounds have already rejected values outside
                                    // MIN_MAX_LISTINGS_PER_PLAYER to MAX_MAX_LISTINGS_PER_PLAYER,
                                    // so v is in range.
                                    if (!isAdmin(ctx.getSource())) return deny(ctx.getSource());
                                    int v = IntegerArgumentType.getInteger(ctx, "value");
                                    MarketBoardPlusState st = MarketBoardPlusState.getAnyOverworld(ctx.getSource().m_81377_());
                                    st.setMaxListingsPerPlayer(v);
                                    // Reads the limit back from the state so the reply shows the
                                    // stored value, not the typed one.
                                    ctx.getSource().m_288197_(() -> Component.m_237113_("[MarketBoard+] sales.limit_per_player = " + st.getMaxListingsPerPlayer()), true);
                                    return 1;
                                })
                        )
                )
        );

        // currency list/add/remove/clear
        root.then(Commands.m_82127_("currency")
                .then(Commands.m_82127_("list")
                        .executes(ctx -> {
                            if (!isAdmin(ctx.getSource())) return deny(ctx.getSource());
                            MarketBoardPlusState st = MarketBoardPlusState.getAnyOverworld(ctx.getSource().m_81377_());
                            // The lambda captures this list. With no allowed currencies the reply
                            // reads "[MarketBoard+] allowed currencies (0) : " with nothing after
                            // it.
                            List<String> list = st.getAllowedCurrenciesList();
                            // The second argument is false here, while every subcommand that
                            // changes state passes true.
                            ctx.getSource().m_288197_(() -> Component.m_237113_("[MarketBoard+] allowed currencies (" + list.size() + ") : " + String.join(", ", list)), false);
                            return 1;
                        })
                )
                .then(Commands.m_82127_("add")
                        .then(Commands.m_82129_("item", StringArgumentType.greedyString())
                                .suggests((ctx, b) -> suggestItemIds(b))
                                .executes(ctx -> {
                                    if (!isAdmin(ctx.getSource())) return deny(ctx.getSource());
                                    // greedyString takes the rest of the line, and the trim turns
                                    // " minecraft:diamond " into "minecraft:diamond" for both the
                                    // cap check and the add.
                                    String raw = StringArgumentType.getString(ctx, "item").trim();

                                    MarketBoardPlusState st = MarketBoardPlusState.getAnyOverworld(ctx.getSource().m_81377_());

                                    // plafond de 16 devises
                                    if (st.getAllowedCurrenciesList().size() >= MarketBoardPlusState.MAX_ALLOWED_CURRENCIES && !st.getAllowedCurrenciesList().contains(raw)) {
                                        ctx.getSource().m_81352_(Component.m_237113_("Limit reached (max 16)."));
                                        return 0;
                                    }

                                    // Every false result from addAllowedCurrency is reported as an
                                    // invalid item, and the method returns before any broadcast.
                                    boolean ok = st.addAllowedCurrency(raw);
                                    if (!ok) {
                                        ctx.getSource().m_81352_(Component.m_237113_("Invalid item: " + raw));
                                        return 0;
                                    }

                                    // Reached only after addAllowedCurrency returned true, so
                                    // refused additions are never broadcast.
                                    MarketBoardPlusNetworking.broadcastConfigToAll(ctx.getSource().m_81377_());
                                    // Echoes the trimmed input rather than a value read back from
                                    // the state.
                                    ctx.getSource().m_288197_(() -> Component.m_237113_("[MarketBoard+] currency added: " + raw), true);
                                    return 1;
                                })
                        )
                )
                .then(Commands.m_82127_("remove")
                        .then(Commands.m_82129_("item", StringArgumentType.greedyString())
                                .suggests((ctx, b) -> suggestItemIds(b))
                                .executes(ctx -> {
                                    if (!isAdmin(ctx.getSource())) return deny(ctx.getSource());
                                    // Trimmed like add, so the id must match once the surrounding
                                    // spaces are dropped.
                                    String raw = StringArgumentType.getString(ctx, "item").trim();

                                    MarketBoardPlusState st = MarketBoardPlusState.getAnyOverworld(ctx.getSource().m_81377_());
                                    // A false result is reported as "Not present", and nothing is
                                    // broadcast.
                                    boolean ok = st.removeAllowedCurrency(raw);
                                    if (!ok) {
                                        ctx.getSource().m_81352_(Component.m_237113_("Not present: " + raw));
                                        return 0;
                                    }

                                    MarketBoardPlusNetworking.broadcastConfigToAll(ctx.getSource().m_81377_());
                                    ctx.getSource().m_288197_(() -> Component.m_237113_("[MarketBoard+] currency removed: " + raw), true);
                                    return 1;
                                })
                        )
                )
                .then(Commands.m_82127_("clear")
                        .executes(ctx -> {
                            // clear takes no argument and asks for no confirmation. After the
                            // permission check it has no failure branch.
                            if (!isAdmin(ctx.getSource())) return deny(ctx.getSource());
                            MarketBoardPlusState st = MarketBoardPlusState.getAnyOverworld(ctx.getSource().m_81377_());
                            st.clearAllowedCurrencies();

                            // This broadcast runs even when the list was already empty before the
                            // clear.
                            MarketBoardPlusNetworking.broadcastConfigToAll(ctx.getSource().m_81377_());
                            ctx.getSource().m_288197_(() -> Component.m_237113_("[MarketBoard+] currencies cleared"), true);
                            return 1;
                        })
                )
        );

        // sound <bool>
        root.then(Commands.m_82127_("sound")
                .then(Commands.m_82129_("value", BoolArgumentType.bool())
                        .executes(ctx -> {
                            if (!isAdmin(ctx.getSource())) return deny(ctx.getSource());
                            boolean v = BoolArgumentType.getBool(ctx, "value");
                            MarketBoardPlusState st = MarketBoardPlusState.getAnyOverworld(ctx.getSource().m_81377_());
                            // The state changes before the broadcast call that follows.
                            st.setBlockSoundEnabled(v);

                            // broadcastConfigToAll runs on every sound command that passes the
                            // permission check, even when the value is unchanged.
                            MarketBoardPlusNetworking.broadcastConfigToAll(ctx.getSource().m_81377_());
                            ctx.getSource().m_288197_(() -> Component.m_237113_("[MarketBoard+] sound = " + v), true);
                            return 1;
                        })
                )
        );

        // root now holds the selfbuy, sales, currency and sound branches, and this call registers
        // them all under marketboardplus.
        dispatcher.register(root);
    }
}
