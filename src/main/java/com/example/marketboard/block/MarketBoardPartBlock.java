/*
 * A non-controller cell of the base board. Its state records the facing and its offset from the
 * controller, which decide its shapes and let it find the controller. Six panel cells get a thin
 * vertical plate lying across the facing; the other cells get Shapes.m_83040_(), and the second
 * shape method always returns a full block. When a part is removed on the server, its offsets are
 * negated to locate the controller, and MarketBoardStructure.breakWhole removes the board.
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

public class MarketBoardPartBlock extends HorizontalDirectionalBlock {
    // Same coordinate space as HV Terminal.
    public static final IntegerProperty OFF_X = HvTerminalBlock.OFF_X;
    /**
     * Reusing the terminal's property instances, rather than creating new ones, lets
     * HvTerminalBlock set offsets on this block's states with its own constants.
     */
    public static final IntegerProperty OFF_Y = HvTerminalBlock.OFF_Y;

    public MarketBoardPartBlock(BlockBehaviour.Properties props) {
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
     * The panel is cells (2,2), (3,2) and (1..4,1), six in all. For example, offset 3, 2 is a
     * panel cell, while 0, 1 and any cell with OFF_Y 0 are not.
     */
    private static boolean isInteractivePanelPart(BlockState state) {
        int x = state.m_61143_(OFF_X);
        int y = state.m_61143_(OFF_Y);
        return (y == 2 && (x == 2 || x == 3)) || (y == 1 && x >= 1 && x <= 4);
    }

    private static VoxelShape interactiveTargetPlateNS() {
        // A plate two pixels thick, from 7 to 9 along Z, spanning the cell's full width and
        // height.
        return Block.m_49796_(0.0D, 0.0D, 7.0D, 16.0D, 16.0D, 9.0D);
    }

    private static VoxelShape interactiveTargetPlateEW() {
        return Block.m_49796_(7.0D, 0.0D, 0.0D, 9.0D, 16.0D, 16.0D);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        if (!isInteractivePanelPart(state)) return Shapes.m_83040_();
        Direction facing = state.m_61143_(f_54117_);
        // An X-axis facing uses the plate that is thin along X; any other facing uses the one thin
        // along Z. Either way the plate lies across the facing direction.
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
            // Negating the stored offsets walks back to cell 0, 0. For example, a part at offset
            // 3, 1 passes -3, -1 to MarketBoardStructure.toWorldPos with the same facing, and
            // breakWhole receives the resulting position.
            BlockPos controller = MarketBoardStructure.toWorldPos(pos, facing, -offX, -offY);
            MarketBoardStructure.breakWhole(level, controller, facing);
        }
        super.m_6810_(state, level, pos, newState, isMoving);
    }
}
