// Stand-in for Minecraft's RandomSource (not the game's code): only made and handed on, never drawn from.
package net.minecraft.util;

public final class RandomSource {
    private RandomSource() {}

    /** create */
    public static RandomSource m_216327_() {
        return new RandomSource();
    }
}
