// Stand-in for Minecraft's CompoundTag (not the game's code): named tags (type 10); missing or mistyped keys read as 0/false/""/empty.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    // ---- reads ----

    /** contains(key, type); type 99 matches any number. */
    public boolean m_128425_(String key, int type) {
        Tag t = tags.get(key);
        if (t == null) return false;
        if (type == 99) return t instanceof NumericTag;
        return t.getId() == type;
    }

    private long number(String key) {
        return tags.get(key) instanceof NumericTag n ? n.getAsLong() : 0L;
    }

    /** getBoolean */
    public boolean m_128471_(String key) { return (byte) number(key) != 0; }

    /** getInt */
    public int m_128451_(String key) { return (int) number(key); }

    /** getLong */
    public long m_128454_(String key) { return number(key); }

    /** getString */
    public String m_128461_(String key) {
        return tags.get(key) instanceof StringTag s ? s.getAsString() : "";
    }

    /** getCompound: the stored compound itself, or a new empty one. */
    public CompoundTag m_128469_(String key) {
        return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    /** getList(key, elementType): the stored list, or an empty one when missing or of other elements. */
    public ListTag m_128437_(String key, int elementType) {
        if (tags.get(key) instanceof ListTag l && (l.size() == 0 || l.getElementType() == elementType)) return l;
        return new ListTag();
    }

    /** getUUID: throws IllegalArgumentException when the key holds no 4-int array. */
    public UUID m_128342_(String key) {
        if (tags.get(key) instanceof IntArrayTag a && a.getAsIntArray().length == 4) {
            int[] v = a.getAsIntArray();
            long most = ((long) v[0] << 32) | (v[1] & 0xFFFFFFFFL);
            long least = ((long) v[2] << 32) | (v[3] & 0xFFFFFFFFL);
            return new UUID(most, least);
        }
        throw new IllegalArgumentException("No UUID stored under '" + key + "'");
    }

    // ---- writes ----

    /** putBoolean (stored as a byte) */
    public void m_128379_(String key, boolean value) { tags.put(key, new ByteTag((byte) (value ? 1 : 0))); }

    /** putInt */
    public void m_128405_(String key, int value) { tags.put(key, new IntTag(value)); }

    /** putLong */
    public void m_128356_(String key, long value) { tags.put(key, new LongTag(value)); }

    /** putString */
    public void m_128359_(String key, String value) { tags.put(key, StringTag.m_129297_(value)); }

    /** putUUID (stored as an int array of 4) */
    public void m_128362_(String key, UUID id) {
        long most = id.getMostSignificantBits();
        long least = id.getLeastSignificantBits();
        tags.put(key, new IntArrayTag(new int[] {(int) (most >> 32), (int) most, (int) (least >> 32), (int) least}));
    }

    /** put: returns the tag previously under the key, or null. */
    public Tag m_128365_(String key, Tag tag) { return tags.put(key, tag); }

    // ---- copy and binary form ----

    /** copy */
    public CompoundTag m_6426_() { return copy(); }

    @Override
    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        for (Map.Entry<String, Tag> e : tags.entrySet()) copy.tags.put(e.getKey(), e.getValue().copy());
        return copy;
    }

    @Override public byte getId() { return 10; }

    /** Payload: (type byte, name, payload) per entry, then a 0 byte. */
    @Override
    public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            out.writeByte(e.getValue().getId());
            out.writeUTF(e.getKey());
            e.getValue().write(out);
        }
        out.writeByte(0);
    }
}
