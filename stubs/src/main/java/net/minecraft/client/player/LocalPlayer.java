// Stand-in for Minecraft's LocalPlayer (not the game's code): the client's player, sharing the bound server player's inventory and position.
package net.minecraft.client.player;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class LocalPlayer extends Player {
    private final ServerPlayer serverPlayer;

    public LocalPlayer(Level clientLevel, ServerPlayer serverPlayer) {
        super(clientLevel, serverPlayer.getGameProfile(), serverPlayer.m_150109_());
        this.serverPlayer = serverPlayer;
    }

    public ServerPlayer serverPlayer() { return serverPlayer; }

    @Override public BlockPos m_20183_() { return serverPlayer.m_20183_(); }

    @Override public boolean m_6144_() { return serverPlayer.m_6144_(); }
}
