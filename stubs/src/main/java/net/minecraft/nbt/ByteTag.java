// Stand-in for Minecraft's ByteTag (not the game's code): a byte, also used for booleans (type 1).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class ByteTag extends NumericTag {
    private final byte value;

    public ByteTag(byte value) { this.value = value; }

    @Override public byte getId() { return 1; }
    @Override public long getAsLong() { return value; }
    @Override public Tag copy() { return this; }
    @Override public void write(DataOutput out) throws IOException { out.writeByte(value); }
}
