// Stand-in for Minecraft's MinecraftServer (not the game's code): a world folder, the overworld, players and commands.
package net.minecraft.server;

import java.nio.file.Path;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.storage.LevelResource;

public class MinecraftServer {
    private final Path worldDir;
    private final boolean dedicated;
    private final ServerLevel overworld;
    private final PlayerList playerList = new PlayerList();
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private GameProfile singleplayerProfile;

    public MinecraftServer(Path worldDir, boolean dedicated) {
        this.worldDir = worldDir;
        this.dedicated = dedicated;
        this.overworld = new ServerLevel(this, worldDir.resolve("data"));
    }

    /** overworld */
    public ServerLevel m_129783_() { return overworld; }

    /** getWorldPath */
    public Path m_129843_(LevelResource resource) { return worldDir.resolve(resource.getId()); }

    /** getPlayerList */
    public PlayerList m_6846_() { return playerList; }

    /** isDedicatedServer */
    public boolean m_6982_() { return dedicated; }

    public boolean isSingleplayerOwner(GameProfile profile) {
        return singleplayerProfile != null && singleplayerProfile.getId().equals(profile.getId());
    }

    public GameProfile getSingleplayerProfile() { return singleplayerProfile; }

    /** The integrated server's owner: the player whose game hosts it. */
    public void setSingleplayerProfile(GameProfile profile) { this.singleplayerProfile = profile; }

    /**
     * Hands back the dispatcher itself; the game's getCommands returns a Commands object whose
     * getDispatcher gives it.
     */
    public CommandDispatcher<CommandSourceStack> getCommands() { return dispatcher; }

    /** The console: permission level 4, no entity. */
    public CommandSourceStack createCommandSourceStack() { return new CommandSourceStack(this, null, 4); }
}
