// Stand-in for Minecraft's Tag (not the game's code): a typed value that can copy itself and write its payload.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public interface Tag {
    /** Type id: 1 byte/boolean, 3 int, 4 long, 8 string, 9 list, 10 compound, 11 int array. */
    byte getId();

    Tag copy();

    /** Writes the payload only (no type byte, no name). */
    void write(DataOutput out) throws IOException;
}
