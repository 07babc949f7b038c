// Stand-in for Minecraft's ListTag (not the game's code): a list of tags of one type (type 9).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ListTag implements Tag {
    private final List<Tag> items = new ArrayList<>();
    /** Type id of the elements; 0 while the list is empty. */
    private byte elementType;

    public int size() { return items.size(); }

    /** Adds a tag; all elements must have the same type. */
    public boolean add(Tag tag) {
        if (!items.isEmpty() && tag.getId() != elementType) {
            throw new UnsupportedOperationException("ListTag holds type " + elementType + ", not " + tag.getId());
        }
        elementType = tag.getId();
        return items.add(tag);
    }

    public byte getElementType() { return items.isEmpty() ? 0 : elementType; }

    /** getCompound: an empty compound when the element is not a compound. */
    public CompoundTag m_128728_(int i) {
        if (i >= 0 && i < items.size() && items.get(i) instanceof CompoundTag c) return c;
        return new CompoundTag();
    }

    /** getString: "" when the element is not a string. */
    public String m_128778_(int i) {
        if (i >= 0 && i < items.size() && items.get(i) instanceof StringTag s) return s.getAsString();
        return "";
    }

    @Override public byte getId() { return 9; }

    @Override
    public ListTag copy() {
        ListTag copy = new ListTag();
        for (Tag t : items) copy.add(t.copy());
        return copy;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeByte(getElementType());
        out.writeInt(items.size());
        for (Tag t : items) t.write(out);
    }
}
