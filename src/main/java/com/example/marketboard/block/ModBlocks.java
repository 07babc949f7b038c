/*
 * Registers the market board blocks and their items under the marketboard namespace and offers
 * lookups over them. Both controllers and twenty-six part blocks share one properties object. Each
 * structure has an A part plus twelve numbered parts, made through the part and plusPart helpers.
 * Only the two controllers get block items, and buildCreativeTab shows just those two. The set
 * helpers call .get() on each registry object, so they work only after registration has filled
 * them.
 */
package com.example.marketboard.block;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.PushReaction;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModBlocks {

    private ModBlocks() { }

    /**
     * The suppliers passed to these registers run when the register fires, not when this class
     * loads.
     */
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "marketboard");

    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "marketboard");

    // ---- Common properties
    private static final BlockBehaviour.Properties SETTINGS = BlockBehaviour.Properties.m_284310_()
        .m_60913_(2.0F, 1200.0F) // hardness 2.0, blast resistance 1200
        .m_60955_()              // no occlusion
        .m_278166_(PushReaction.BLOCK);

    // ---- Controller
    public static final RegistryObject<Block> HV_TERMINAL = BLOCKS.register("market_board",
            () -> new HvTerminalBlock(SETTINGS));
    /**
     * The plus controller uses the same SETTINGS as the standard one; only the block class
     * differs.
     */
    public static final RegistryObject<Block> HV_TERMINAL_PLUS = BLOCKS.register("market_board_plus",
            () -> new HvTerminalPlusBlock(SETTINGS));

    // ---- Structure parts
    public static final RegistryObject<Block> MARKET_BOARD_A = part("market_board_a");
    public static final RegistryObject<Block> MARKET_BOARD_1 = part("market_board_1");
    public static final RegistryObject<Block> MARKET_BOARD_2 = part("market_board_2");
    public static final RegistryObject<Block> MARKET_BOARD_3 = part("market_board_3");
    public static final RegistryObject<Block> MARKET_BOARD_4 = part("market_board_4");
    public static final RegistryObject<Block> MARKET_BOARD_5 = part("market_board_5");
    public static final RegistryObject<Block> MARKET_BOARD_6 = part("market_board_6");
    public static final RegistryObject<Block> MARKET_BOARD_7 = part("market_board_7");
    public static final RegistryObject<Block> MARKET_BOARD_8 = part("market_board_8");
    public static final RegistryObject<Block> MARKET_BOARD_9 = part("market_board_9");
    public static final RegistryObject<Block> MARKET_BOARD_10 = part("market_board_10");
    public static final RegistryObject<Block> MARKET_BOARD_11 = part("market_board_11");
    public static final RegistryObject<Block> MARKET_BOARD_12 = part("market_board_12");

    // ---- Plus structure parts
    public static final RegistryObject<Block> MARKET_BOARD_PLUS_A = plusPart("market_board_plus_a");
    /**
     * plusPart builds these as MarketBoardPlusPartBlock, so they differ from the standard parts in
     * class as well as id.
     */
    public static final RegistryObject<Block> MARKET_BOARD_PLUS_1 = plusPart("market_board_plus_1");
    public static final RegistryObject<Block> MARKET_BOARD_PLUS_2 = plusPart("market_board_plus_2");
    public static final RegistryObject<Block> MARKET_BOARD_PLUS_3 = plusPart("market_board_plus_3");
    public static final RegistryObject<Block> MARKET_BOARD_PLUS_4 = plusPart("market_board_plus_4");
    public static final RegistryObject<Block> MARKET_BOARD_PLUS_5 = plusPart("market_board_plus_5");
    public static final RegistryObject<Block> MARKET_BOARD_PLUS_6 = plusPart("market_board_plus_6");
    public static final RegistryObject<Block> MARKET_BOARD_PLUS_7 = plusPart("market_board_plus_7");
    public static final RegistryObject<Block> MARKET_BOARD_PLUS_8 = plusPart("market_board_plus_8");
    public static final RegistryObject<Block> MARKET_BOARD_PLUS_9 = plusPart("market_board_plus_9");
    public static final RegistryObject<Block> MARKET_BOARD_PLUS_10 = plusPart("market_board_plus_10");
    public static final RegistryObject<Block> MARKET_BOARD_PLUS_11 = plusPart("market_board_plus_11");
    public static final RegistryObject<Block> MARKET_BOARD_PLUS_12 = plusPart("market_board_plus_12");

    // ---- BlockItem for controller
    public static final RegistryObject<Item> HV_TERMINAL_ITEM = ITEMS.register(
            "market_board", () -> new BlockItem(HV_TERMINAL.get(), new Item.Properties()));
    /**
     * The item ids reuse the controller block ids. The supplier delays HV_TERMINAL_PLUS.get()
     * until item registration, and the block must be registered by then. No part gets an item
     * here.
     */
    public static final RegistryObject<Item> HV_TERMINAL_PLUS_ITEM = ITEMS.register(
            "market_board_plus", () -> new BlockItem(HV_TERMINAL_PLUS.get(), new Item.Properties()));

    // ---- Creative tab
    public static void buildCreativeTab(BuildCreativeModeTabContentsEvent event) {
        // Only the one matching tab receives entries. Any other tab key leaves the event
        // untouched.
        if (event.getTabKey() == CreativeModeTabs.f_256791_) {
            // Each call adds a fresh single-item stack of the controller.
            event.m_246342_(new ItemStack(HV_TERMINAL_ITEM.get()));
            event.m_246342_(new ItemStack(HV_TERMINAL_PLUS_ITEM.get()));
        }
    }

    // ---- helpers
    private static RegistryObject<Block> part(String id) {
        // Every part shares the one SETTINGS instance: hardness 2.0, blast resistance 1200, no
        // occlusion, and a BLOCK push reaction, so pistons cannot move them.
        return BLOCKS.register(id, () -> new MarketBoardPartBlock(SETTINGS));
    }

    /**
     * Works like part, but builds the plus structure's block class.
     */
    private static RegistryObject<Block> plusPart(String id) {
        return BLOCKS.register(id, () -> new MarketBoardPlusPartBlock(SETTINGS));
    }

    /**
     * Builds a new immutable fourteen-element set on each call. Set.of would throw if two of these
     * registry objects returned the same block.
     */
    public static Set<Block> allMarketBoardBlocks() {
        return Set.of(
                HV_TERMINAL.get(),
                MARKET_BOARD_A.get(),
                MARKET_BOARD_1.get(),
                MARKET_BOARD_2.get(),
                MARKET_BOARD_3.get(),
                MARKET_BOARD_4.get(),
                MARKET_BOARD_5.get(),
                MARKET_BOARD_6.get(),
                MARKET_BOARD_7.get(),
                MARKET_BOARD_8.get(),
                MARKET_BOARD_9.get(),
                MARKET_BOARD_10.get(),
                MARKET_BOARD_11.get(),
                MARKET_BOARD_12.get()
        );
    }

    /**
     * The plus counterpart holds the plus controller, its A part and twelve numbered parts. It is
     * also rebuilt on each call and immutable.
     */
    public static Set<Block> allMarketBoardPlusBlocks() {
        return Set.of(
                HV_TERMINAL_PLUS.get(),
                MARKET_BOARD_PLUS_A.get(),
                MARKET_BOARD_PLUS_1.get(),
                MARKET_BOARD_PLUS_2.get(),
                MARKET_BOARD_PLUS_3.get(),
                MARKET_BOARD_PLUS_4.get(),
                MARKET_BOARD_PLUS_5.get(),
                MARKET_BOARD_PLUS_6.get(),
                MARKET_BOARD_PLUS_7.get(),
                MARKET_BOARD_PLUS_8.get(),
                MARKET_BOARD_PLUS_9.get(),
                MARKET_BOARD_PLUS_10.get(),
                MARKET_BOARD_PLUS_11.get(),
                MARKET_BOARD_PLUS_12.get()
        );
    }

    /**
     * Copies into a fresh mutable HashSet because the Set.of results reject addAll. The merged set
     * holds up to twenty-eight blocks.
     */
    public static Set<Block> allBoardsAny() {
        var set = new HashSet<Block>(allMarketBoardBlocks());
        set.addAll(allMarketBoardPlusBlocks());
        return set;
    }
}
