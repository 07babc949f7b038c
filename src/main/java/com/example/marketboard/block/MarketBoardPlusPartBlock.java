/*
 * A non-controller cell of the plus board; it mirrors the base part block but is bound to
 * HvTerminalPlusBlock's properties and MarketBoardPlusStructure. Each state stores the facing and
 * the cell's offset from the controller. Six panel cells present a thin plate across the facing,
 * other cells return Shapes.m_83040_(), and the other shape method is always a full cube. Removing
 * any part on the server locates the controller from the negated offsets and breaks the whole plus
 * board.
 */
package com.example.marketboard.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class MarketBoardPlusPartBlock extends HorizontalDirectionalBlock {
    // Same coordinate space as HV Terminal ML+.
    public static final IntegerProperty OFF_X = HvTerminalPlusBlock.OFF_X;
    /**
     * These are the plus terminal's own property instances. HvTerminalPlusBlock can set offsets on
     * this block's states only because both classes use the same objects.
     */
    public static final IntegerProperty OFF_Y = HvTerminalPlusBlock.OFF_Y;

    public MarketBoardPlusPartBlock(BlockBehaviour.Properties props) {
        super(props);
        this.m_49959_(this.f_49792_.m_61090_()
                .m_61124_(f_54117_, Direction.NORTH)
                .m_61124_(OFF_X, 0)
                .m_61124_(OFF_Y, 0));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_54117_, OFF_X, OFF_Y);
    }

    /**
     * Six cells count as panel: (2,2), (3,2), and (1,1) through (4,1). For example, 1, 1
     * qualifies, while 4, 2 and 0, 0 do not.
     */
    private static boolean isInteractivePanelPart(BlockState state) {
        int x = state.m_61143_(OFF_X);
        int y = state.m_61143_(OFF_Y);
        return (y == 2 && (x == 2 || x == 3)) || (y == 1 && x >= 1 && x <= 4);
    }

    private static VoxelShape interactiveTargetPlateNS() {
        // Full width and height, with depth only from 7 to 9 along Z.
        return Block.m_49796_(0.0D, 0.0D, 7.0D, 16.0D, 16.0D, 9.0D);
    }

    private static VoxelShape interactiveTargetPlateEW() {
        return Block.m_49796_(7.0D, 0.0D, 0.0D, 9.0D, 16.0D, 16.0D);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        if (!isInteractivePanelPart(state)) return Shapes.m_83040_();
        Direction facing = state.m_61143_(f_54117_);
        // When the facing lies on the X axis, the plate thin along X is used; otherwise the one
        // thin along Z. This keeps the plate across the facing.
        return facing.m_122434_() == Direction.Axis.X ? interactiveTargetPlateEW() : interactiveTargetPlateNS();
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.m_83144_();
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        if (!level.f_46443_ && !state.m_60713_(newState.m_60734_())) {
            Direction facing = state.m_61143_(f_54117_);
            int offX = state.m_61143_(OFF_X);
            int offY = state.m_61143_(OFF_Y);
            // The offsets are negated to reach cell 0, 0. For example, a part at 2, 2 passes -2,
            // -2 to MarketBoardPlusStructure.toWorldPos with its facing, and that position goes to
            // breakWhole.
            BlockPos controller = MarketBoardPlusStructure.toWorldPos(pos, facing, -offX, -offY);
            MarketBoardPlusStructure.breakWhole(level, controller, facing);
        }
        super.m_6810_(state, level, pos, newState, isMoving);
    }
}
