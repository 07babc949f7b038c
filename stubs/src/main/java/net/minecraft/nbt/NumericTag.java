// Stand-in for Minecraft's NumericTag (not the game's code): common base of the number tags.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    public abstract long getAsLong();
}
