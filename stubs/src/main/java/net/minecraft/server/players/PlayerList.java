// Stand-in for Minecraft's PlayerList (not the game's code): the online players and the op list.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.level.ServerPlayer;

/**
 * Ops live only in this in-memory map of UUID to level, and nothing writes them to a file as the
 * game's op list does.
 */
public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<UUID, Integer> ops = new HashMap<>();

    /** getPlayer */
    public ServerPlayer m_11259_(UUID id) {
        for (ServerPlayer p : players) if (p.m_20148_().equals(id)) return p;
        return null;
    }

    /** getPlayers */
    public List<ServerPlayer> m_11314_() { return players; }

    public boolean isOp(GameProfile profile) { return ops.containsKey(profile.getId()); }

    public void setOp(UUID id, int level) {
        if (level > 0) ops.put(id, level); else ops.remove(id);
    }

    public int getOpLevel(UUID id) { return ops.getOrDefault(id, 0); }
}
