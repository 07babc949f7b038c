// Stand-in for Minecraft's SoundInstance (not the game's code): a sound that can be played.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;

public interface SoundInstance {
    ResourceLocation getLocation();

    boolean isLooping();
}
