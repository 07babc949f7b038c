/*
 * Describes the fourteen-block plus structure as offsets from its controller, turns them into
 * world positions for a controller facing, and tears the structure down. breakWhole walks LAYOUT,
 * maps each entry through toWorldPos, and clears a position only if it still holds the block that
 * entry expects.
 */
package com.example.marketboard.block;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class MarketBoardPlusStructure {
    private MarketBoardPlusStructure(){}

    /**
     * Offsets are relative to the controller. offX runs sideways along an axis chosen by facing.
     * offY is straight up and is never rotated.
     */
    public record Entry(int offX, int offY, Block block) {}

    /**
     * Column 0 holds the controller with the A part above it. Columns 1 to 4 hold parts 1-4, 5-8
     * and 9-12 in rows 2, 1 and 0. Each .get() runs when the class is initialised.
     */
    public static final List<Entry> LAYOUT = List.of(
            new Entry(0, 0, ModBlocks.HV_TERMINAL_PLUS.get()),
            new Entry(0, 1, ModBlocks.MARKET_BOARD_PLUS_A.get()),
            new Entry(1, 2, ModBlocks.MARKET_BOARD_PLUS_1.get()),
            new Entry(2, 2, ModBlocks.MARKET_BOARD_PLUS_2.get()),
            new Entry(3, 2, ModBlocks.MARKET_BOARD_PLUS_3.get()),
            new Entry(4, 2, ModBlocks.MARKET_BOARD_PLUS_4.get()),
            new Entry(1, 1, ModBlocks.MARKET_BOARD_PLUS_5.get()),
            new Entry(2, 1, ModBlocks.MARKET_BOARD_PLUS_6.get()),
            new Entry(3, 1, ModBlocks.MARKET_BOARD_PLUS_7.get()),
            new Entry(4, 1, ModBlocks.MARKET_BOARD_PLUS_8.get()),
            new Entry(1, 0, ModBlocks.MARKET_BOARD_PLUS_9.get()),
            new Entry(2, 0, ModBlocks.MARKET_BOARD_PLUS_10.get()),
            new Entry(3, 0, ModBlocks.MARKET_BOARD_PLUS_11.get()),
            new Entry(4, 0, ModBlocks.MARKET_BOARD_PLUS_12.get())
    );

    public static BlockPos toWorldPos(BlockPos origin, Direction facing, int offX, int offY) {
        int dx, dz;
        // Example: SOUTH with offX 2 and offY 1 gives origin plus (-2, 1, 0). EAST with offX 3
        // gives (0, offY, 3). UP and DOWN fall to the NORTH mapping.
        switch (facing) {
            case NORTH -> { dx = offX;  dz = 0;      }
            case SOUTH -> { dx = -offX; dz = 0;      }
            case EAST  -> { dx = 0;     dz = offX;   }
            case WEST  -> { dx = 0;     dz = -offX;  }
            default    -> { dx = offX;  dz = 0;      }
        }
        return origin.m_7918_(dx, offY, dz);
    }

    public static void breakWhole(Level level, BlockPos controllerPos, Direction facing) {
        for (Entry e : LAYOUT) {
            BlockPos p = toWorldPos(controllerPos, facing, e.offX(), e.offY());
            BlockState s = level.m_8055_(p);
            // Slots now holding another block are kept, and parts already gone are skipped.
            if (s.m_60713_(e.block())) {
                level.m_7731_(p, Blocks.f_50016_.m_49966_(), 3); // air, no drops
            }
        }
    }
}
