// Stand-in for Minecraft's LongTag (not the game's code): a long (type 4).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class LongTag extends NumericTag {
    private final long value;

    public LongTag(long value) { this.value = value; }

    @Override public byte getId() { return 4; }
    @Override public long getAsLong() { return value; }
    @Override public Tag copy() { return this; }
    @Override public void write(DataOutput out) throws IOException { out.writeLong(value); }
}
