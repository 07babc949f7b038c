/*
 * Controller block of the plus market board, built on MarketBoardPlusStructure. Placement succeeds
 * only if every cell in its LAYOUT is within the level's height range and passes m_60629_. Once
 * placed, the remaining cells are filled with part blocks that store the controller's facing and
 * their own offsets. Removal on the server hands the controller position to
 * MarketBoardPlusStructure.breakWhole, which removes the whole board.
 */
package com.example.marketboard.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class HvTerminalPlusBlock extends HorizontalDirectionalBlock {

    /**
     * A 5 by 3 grid: OFF_X runs 0..4 and OFF_Y 0..2, with the controller at 0, 0.
     * MarketBoardPlusPartBlock shares these property objects, not the base terminal's.
     */
    public static final IntegerProperty OFF_X = IntegerProperty.m_61631_("off_x", 0, 4);
    public static final IntegerProperty OFF_Y = IntegerProperty.m_61631_("off_y", 0, 2);

    public HvTerminalPlusBlock(BlockBehaviour.Properties props) {
        super(props);
        // The default state is the controller cell, facing NORTH.
        this.m_49959_(this.f_49792_.m_61090_()
                .m_61124_(f_54117_, Direction.NORTH)
                .m_61124_(OFF_X, 0)
                .m_61124_(OFF_Y, 0));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_54117_, OFF_X, OFF_Y);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext ctx) {
        BlockPos base = ctx.m_8083_();
        Level level = ctx.m_43725_();

        // This facing is used when mapping every layout cell and is written onto all parts.
        Direction facing = ctx.m_8125_().m_122424_();

        int minY = level.m_141937_();
        int maxY = level.m_151558_();

        // Example: a layout cell mapped to a Y equal to maxY fails, because the upper bound is
        // exclusive. Any cell out of range, or whose current block fails m_60629_(ctx), makes the
        // method return null, so no state is produced.
        for (MarketBoardPlusStructure.Entry e : MarketBoardPlusStructure.LAYOUT) {
            BlockPos p = MarketBoardPlusStructure.toWorldPos(base, facing, e.offX(), e.offY());
            if (p.m_123342_() < minY || p.m_123342_() >= maxY) return null;
            if (!level.m_8055_(p).m_60629_(ctx)) return null;
        }

        return this.m_49966_()
                .m_61124_(f_54117_, facing)
                .m_61124_(OFF_X, 0)
                .m_61124_(OFF_Y, 0);
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        // Parts are placed only while level.f_46443_ is false.
        if (!level.f_46443_) {
            Direction facing = state.m_61143_(f_54117_);

            for (MarketBoardPlusStructure.Entry e : MarketBoardPlusStructure.LAYOUT) {
                // Offset 0, 0 is pos, which this block already occupies.
                if (e.offX() == 0 && e.offY() == 0) continue;

                BlockPos p = MarketBoardPlusStructure.toWorldPos(pos, facing, e.offX(), e.offY());
                // The part's state gets this class's OFF_X and OFF_Y values. The plus part block
                // declares exactly these properties, which is what lets it read them back and walk
                // to the controller.
                BlockState s = e.block().m_49966_()
                        .m_61124_(f_54117_, facing)
                        .m_61124_(OFF_X, e.offX())
                        .m_61124_(OFF_Y, e.offY());

                level.m_7731_(p, s, 3);
            }
        }
        super.m_6402_(level, pos, state, placer, stack);
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // Runs only when level.f_46443_ is false and state.m_60713_ is false for newState's block.
        // The controller's own position and facing go to breakWhole.
        if (!level.f_46443_ && !state.m_60713_(newState.m_60734_())) {
            MarketBoardPlusStructure.breakWhole(level, pos, state.m_61143_(f_54117_));
        }
        super.m_6810_(state, level, pos, newState, isMoving);
    }
}
