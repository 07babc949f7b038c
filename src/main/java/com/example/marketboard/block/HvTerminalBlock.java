/*
 * Controller block of a multi-block market board. Placing it first checks every cell of
 * MarketBoardStructure.LAYOUT for height range and m_60629_. It then fills every other cell with a
 * part block carrying the same facing and that cell's offsets. Removing it on the server tears the
 * whole structure down through MarketBoardStructure.breakWhole.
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

public class HvTerminalBlock extends HorizontalDirectionalBlock {
    /**
     * OFF_X (0..4) and OFF_Y (0..2) address a 5 by 3 grid of cells, and the controller itself is
     * cell 0, 0. MarketBoardPartBlock reuses these exact property objects.
     */
    public static final IntegerProperty OFF_X = IntegerProperty.m_61631_("off_x", 0, 4);
    public static final IntegerProperty OFF_Y = IntegerProperty.m_61631_("off_y", 0, 2);

    public HvTerminalBlock(BlockBehaviour.Properties props) {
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

        // The facing comes from ctx.m_8125_().m_122424_(). It is stored on the controller and on
        // every part.
        Direction facing = ctx.m_8125_().m_122424_();

        int minY = level.m_141937_();
        int maxY = level.m_151558_();

        // Each layout cell is mapped to a world position. If any cell lies below minY, at or above
        // maxY, or fails m_60629_(ctx) for the block now there, the method returns null. No state
        // is then produced, so a partial board is never started.
        for (MarketBoardStructure.Entry e : MarketBoardStructure.LAYOUT) {
            BlockPos p = MarketBoardStructure.toWorldPos(base, facing, e.offX(), e.offY());
            if (p.m_123342_() < minY || p.m_123342_() >= maxY) return null;
            if (!level.m_8055_(p).m_60629_(ctx)) return null;
        }
        return this.m_49966_().m_61124_(f_54117_, facing).m_61124_(OFF_X, 0).m_61124_(OFF_Y, 0);
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        // Parts are only set while level.f_46443_ is false.
        if (!level.f_46443_) {
            Direction facing = state.m_61143_(f_54117_);

            for (MarketBoardStructure.Entry e : MarketBoardStructure.LAYOUT) {
                // Cell 0, 0 is pos itself, which already holds this block, so it is skipped.
                if (e.offX() == 0 && e.offY() == 0) continue;

                BlockPos p = MarketBoardStructure.toWorldPos(pos, facing, e.offX(), e.offY());
                // Offsets are written with this class's OFF_X and OFF_Y. That works only because
                // the part block's state definition holds these same property instances. The part
                // later negates the offsets to find this controller.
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
        // Teardown runs only when level.f_46443_ is false and state.m_60713_ is false for the
        // replacing block. breakWhole then receives this controller's own position and facing.
        if (!level.f_46443_ && !state.m_60713_(newState.m_60734_())) {
            MarketBoardStructure.breakWhole(level, pos, state.m_61143_(f_54117_));
        }
        super.m_6810_(state, level, pos, newState, isMoving);
    }
}
