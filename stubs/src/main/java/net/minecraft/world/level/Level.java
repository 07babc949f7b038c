// Stand-in for Minecraft's Level (not the game's code): a map of block states; unset positions are air.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class Level implements BlockGetter {
    /** isClientSide */
    public final boolean f_46443_;
    private final MinecraftServer server;
    private final Map<BlockPos, BlockState> blocks;

    /** A level of its own (server side), or a client view sharing the blocks of another level. */
    public Level(MinecraftServer server, boolean clientSide, Level shareBlocksOf) {
        this.server = server;
        this.f_46443_ = clientSide;
        this.blocks = shareBlocksOf == null ? new HashMap<>() : shareBlocksOf.blocks;
    }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.f_50016_.m_49966_());
    }

    /** setBlock: the old block's onRemove runs whenever the state at pos changes. */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        BlockState old = m_8055_(pos);
        if (old.equals(state)) return false;
        if (state.m_60713_(Blocks.f_50016_)) blocks.remove(pos);
        else blocks.put(pos.m_7949_(), state);
        old.m_60734_().m_6810_(old, this, pos, state, false);
        return true;
    }

    /** getMinBuildHeight */
    public int m_141937_() { return -64; }

    /** getMaxBuildHeight */
    public int m_151558_() { return 320; }

    /** getServer */
    public MinecraftServer m_7654_() { return server; }
}
