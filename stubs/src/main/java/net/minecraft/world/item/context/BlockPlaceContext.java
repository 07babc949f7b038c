// Stand-in for Minecraft's BlockPlaceContext (not the game's code): where, in which level, facing where.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class BlockPlaceContext {
    private final Level level;
    private final BlockPos pos;
    private final Direction playerFacing;
    private final Player player;

    public BlockPlaceContext(Level level, BlockPos pos, Direction playerFacing, Player player) {
        this.level = level;
        this.pos = pos;
        this.playerFacing = playerFacing;
        this.player = player;
    }

    /** getClickedPos */
    public BlockPos m_8083_() { return pos; }

    /** getLevel */
    public Level m_43725_() { return level; }

    /** getHorizontalDirection: the direction the player faces. */
    public Direction m_8125_() { return playerFacing; }

    public Player getPlayer() { return player; }
}
