// Stand-in for Minecraft's ServerPlayer (not the game's code): a player on the server.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    /** server */
    public final MinecraftServer f_8924_;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile, null);
        this.f_8924_ = server;
    }

    @Override
    public CommandSourceStack m_20203_() {
        return new CommandSourceStack(f_8924_, this, f_8924_.m_6846_().getOpLevel(m_20148_()));
    }
}
