// Stand-in for Minecraft's TickableSoundInstance (not the game's code): a sound ticked while it plays.
package net.minecraft.client.resources.sounds;

public interface TickableSoundInstance extends SoundInstance {
    /** tick */
    void m_7788_();
}
