// Stand-in for Minecraft's IntTag (not the game's code): an int (type 3).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class IntTag extends NumericTag {
    private final int value;

    public IntTag(int value) { this.value = value; }

    @Override public byte getId() { return 3; }
    @Override public long getAsLong() { return value; }
    @Override public Tag copy() { return this; }
    @Override public void write(DataOutput out) throws IOException { out.writeInt(value); }
}
