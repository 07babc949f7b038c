// Stand-in for Minecraft's Player (not the game's code): a profile, an inventory and the messages shown to it.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final GameProfile profile;
    private final Inventory inventory;
    private final List<String> told = new ArrayList<>();

    protected Player(Level level, GameProfile profile, Inventory shared) {
        super(level, profile.getId(), profile.getName());
        this.profile = profile;
        this.inventory = shared != null ? shared : new Inventory(this);
    }

    public GameProfile getGameProfile() { return profile; }

    /** getInventory */
    public Inventory m_150109_() { return inventory; }

    /** displayClientMessage */
    public void m_5661_(Component message, boolean actionBar) {
        told.add(message.getString());
    }

    /** What this player was told, in order. */
    public List<String> told() { return told; }
}
