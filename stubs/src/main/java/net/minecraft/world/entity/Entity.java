// Stand-in for Minecraft's Entity (not the game's code): an id, a name, a level and a block position.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

public abstract class Entity {
    private final UUID uuid;
    private final String name;
    private Level level;
    private BlockPos pos = new BlockPos(0, 64, 0);
    private boolean shiftKeyDown;

    protected Entity(Level level, UUID uuid, String name) {
        this.level = level;
        this.uuid = uuid;
        this.name = name;
    }

    /** getUUID */
    public UUID m_20148_() { return uuid; }

    /** getName */
    public Component m_7755_() { return Component.m_237113_(name); }

    /** level() */
    public Level m_9236_() { return level; }

    /** getServer */
    public MinecraftServer m_20194_() { return level == null ? null : level.m_7654_(); }

    /** isShiftKeyDown */
    public boolean m_6144_() { return shiftKeyDown; }

    public void setShiftKeyDown(boolean down) { this.shiftKeyDown = down; }

    /** blockPosition */
    public BlockPos m_20183_() { return pos; }

    public void setPos(BlockPos pos) { this.pos = pos; }

    /** createCommandSourceStack */
    public CommandSourceStack m_20203_() {
        // The permission level is fixed at 0 here, even for an opped player, while the game asks
        // the server for that player's op level.
        return new CommandSourceStack(m_20194_(), this, 0);
    }
}
