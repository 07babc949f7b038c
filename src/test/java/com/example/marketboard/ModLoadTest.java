/*
 * Starts the mod on a temporary world and checks what registration left behind: 28 marketboard
 * blocks, 2 marketboard items, one sound, two network channels, the two creative-tab entries, and
 * the render layer of every board block.
 */
package com.example.marketboard;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.example.marketboard.block.ModBlocks;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.level.block.Block;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;
import standin.Wire;

/** Job 1: Forge constructs MarketBoardMod and everything it registers is there. */
class ModLoadTest {

    /**
     * Counts only ids whose namespace is exactly marketboard, so entries from any other namespace
     * in the same registry leave the totals unchanged.
     */
    private static long marketboardIds(java.util.Set<ResourceLocation> ids) {
        return ids.stream().filter(id -> id.getNamespace().equals("marketboard")).count();
    }

    @Test
    void modLoadsBlocksItemsSoundChannelsTabAndRenderLayers(@TempDir Path world) {
        TestSupport.start(world, false);

        assertEquals(28, marketboardIds(BuiltInRegistries.BLOCK.m_6566_()));
        assertEquals(2, marketboardIds(BuiltInRegistries.f_257033_.m_6566_()));
        // The whole id list of the sound registry is compared, not a marketboard count, so it must
        // hold this one id and nothing else.
        assertEquals(List.of(new ResourceLocation("marketboard", "market_board_loop")),
                BuiltInRegistries.SOUND_EVENT.m_6566_().stream().toList());
        // Both channels must be present, each with the value 19, and no other channel.
        assertEquals(Map.of(new ResourceLocation("marketboard", "main"), 19,
                new ResourceLocation("marketboard", "main_plus"), 19), Wire.channels());
        // The tab's stacks are turned back into item ids, so order matters: the base board comes
        // first, the plus board second, and nothing else may be there.
        assertEquals(List.of("marketboard:market_board", "marketboard:market_board_plus"),
                Host.creativeTab(CreativeModeTabs.f_256791_).stream()
                        .map(s -> BuiltInRegistries.f_257033_.getKey(s.getItem()).toString()).toList());
        // Matches the 28 blocks counted in the block registry above.
        assertEquals(28, ModBlocks.allBoardsAny().size());
        for (Block b : ModBlocks.allBoardsAny()) {
            // Every board must report the layer m_110463_ returns; a single board on another layer
            // fails the test.
            assertEquals(RenderType.m_110463_(), ItemBlockRenderTypes.getRenderLayer(b));
        }
    }
}
