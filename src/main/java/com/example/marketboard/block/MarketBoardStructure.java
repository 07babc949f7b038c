/*
 * Applies the same layout, rotation and teardown as the plus structure, but with the standard
 * controller and parts. The fourteen entries form a controller with one part above it, beside a
 * grid four wide and three high. breakWhole maps each entry through toWorldPos and turns into air
 * only the positions that still hold the expected block.
 */
package com.example.marketboard.block;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class MarketBoardStructure {
    private MarketBoardStructure(){}

    /** (offX, offY, block) in "terminal local" orientation facing NORTH (−Z) */
    public record Entry(int offX, int offY, Block block) {}

    /**
     * The controller entry is in the list, so breakWhole also clears the controller if it is still
     * in place. The block lookups through .get() happen at class initialisation.
     */
    public static final List<Entry> LAYOUT = List.of(
            new Entry(0, 0, ModBlocks.HV_TERMINAL.get()),
            new Entry(0, 1, ModBlocks.MARKET_BOARD_A.get()),
            new Entry(1, 2, ModBlocks.MARKET_BOARD_1.get()),
            new Entry(2, 2, ModBlocks.MARKET_BOARD_2.get()),
            new Entry(3, 2, ModBlocks.MARKET_BOARD_3.get()),
            new Entry(4, 2, ModBlocks.MARKET_BOARD_4.get()),
            new Entry(1, 1, ModBlocks.MARKET_BOARD_5.get()),
            new Entry(2, 1, ModBlocks.MARKET_BOARD_6.get()),
            new Entry(3, 1, ModBlocks.MARKET_BOARD_7.get()),
            new Entry(4, 1, ModBlocks.MARKET_BOARD_8.get()),
            new Entry(1, 0, ModBlocks.MARKET_BOARD_9.get()),
            new Entry(2, 0, ModBlocks.MARKET_BOARD_10.get()),
            new Entry(3, 0, ModBlocks.MARKET_BOARD_11.get()),
            new Entry(4, 0, ModBlocks.MARKET_BOARD_12.get())
    );

    /** Rotate local offset by facing (controller facing) */
    public static BlockPos toWorldPos(BlockPos origin, Direction facing, int offX, int offY) {
        int dx, dz;
        // Only the sideways axis turns with facing. NORTH gives (+offX, 0), SOUTH gives (-offX,
        // 0), EAST gives (0, +offX) and WEST gives (0, -offX). UP and DOWN fall back to NORTH.
        switch (facing) {
            case NORTH -> { dx = offX;  dz = 0;      }
            case SOUTH -> { dx = -offX; dz = 0;      }
            case EAST  -> { dx = 0;     dz = offX;   }
            case WEST  -> { dx = 0;     dz = -offX;  }
            default    -> { dx = offX;  dz = 0;      }
        }
        return origin.m_7918_(dx, offY, dz); // offset by world delta
    }

    /** Break the entire fixed structure (no drops), rotated to controller facing */
    public static void breakWhole(Level level, BlockPos controllerPos, Direction facing) {
        for (Entry e : LAYOUT) {
            BlockPos p = toWorldPos(controllerPos, facing, e.offX(), e.offY());
            BlockState s = level.m_8055_(p);
            // This check keeps any foreign block that now sits in a slot, and skips parts that are
            // already removed.
            if (s.m_60713_(e.block())) {
                level.m_7731_(p, Blocks.f_50016_.m_49966_(), 3); // air, no drops
            }
        }
    }
}
