// Stand-in for Minecraft's SoundSource (not the game's code): the sound categories the mod uses.
package net.minecraft.sounds;

public enum SoundSource {
    MASTER,
    BLOCKS
}
