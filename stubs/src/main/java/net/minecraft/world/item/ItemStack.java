// Stand-in for Minecraft's ItemStack (not the game's code): an item, a count and an optional tag (damage lives there).
package net.minecraft.world.item;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;

public final class ItemStack {
    /** EMPTY */
    public static final ItemStack f_41583_ = new ItemStack((ItemLike) null, 0);

    private final Item item;
    private int count;
    private CompoundTag tag;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.m_5456_();
        this.count = count;
    }

    public Item getItem() {
        return m_41619_() ? Items.f_41852_ : item;
    }

    /** isEmpty */
    public boolean m_41619_() {
        return this == f_41583_ || item == null || item == Items.f_41852_ || count <= 0;
    }

    /** getCount */
    public int m_41613_() { return m_41619_() ? 0 : count; }

    /** setCount */
    public void m_41764_(int n) { if (this != f_41583_) count = n; }

    /** grow */
    public void m_41769_(int n) { m_41764_(count + n); }

    /** shrink */
    public void m_41774_(int n) { m_41764_(count - n); }

    /** copy */
    public ItemStack m_41777_() {
        if (m_41619_()) return f_41583_;
        ItemStack c = new ItemStack(item, count);
        c.tag = tag == null ? null : tag.m_6426_();
        return c;
    }

    /** is */
    public boolean m_150930_(Item other) { return getItem() == other; }

    /** getMaxStackSize */
    public int m_41741_() { return getItem().m_41459_(); }

    /** getHoverName */
    public Component m_41786_() { return Component.m_237113_(getItem().getName()); }

    public CompoundTag getTag() { return tag; }

    public CompoundTag getOrCreateTag() {
        if (tag == null) tag = new CompoundTag();
        return tag;
    }

    /** save */
    public CompoundTag m_41739_(CompoundTag out) {
        out.m_128359_("id", String.valueOf(BuiltInRegistries.f_257033_.getKey(getItem())));
        // Count is written as an int here, while the game writes it as a byte and reads it back as
        // one, so counts above 127 survive only in this stub.
        out.m_128405_("Count", m_41613_());
        if (tag != null) out.m_128365_("tag", tag.m_6426_());
        return out;
    }

    /** of: an unknown id reads as EMPTY. */
    public static ItemStack m_41712_(CompoundTag in) {
        Item item = BuiltInRegistries.f_257033_.m_7745_(ResourceLocation.m_135820_(in.m_128461_("id")));
        ItemStack s = new ItemStack(item, in.m_128451_("Count"));
        if (s.m_41619_()) return f_41583_;
        if (in.m_128425_("tag", 10)) s.tag = in.m_128469_("tag").m_6426_();
        return s;
    }

    /** isSameItemSameTags */
    public static boolean m_150942_(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem() && Objects.equals(tagBytes(a.tag), tagBytes(b.tag));
    }

    private static String tagBytes(CompoundTag t) {
        if (t == null) return null;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            NbtIo.m_128941_(t, new DataOutputStream(out));
            return out.toString(StandardCharsets.ISO_8859_1);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** isDamageableItem */
    public boolean m_41763_() { return getItem().getMaxDamage() > 0; }

    /** getMaxDamage */
    public int m_41776_() { return getItem().getMaxDamage(); }

    /** getDamageValue */
    public int m_41773_() { return tag == null ? 0 : tag.m_128451_("Damage"); }

    /** isBarVisible */
    public boolean m_150947_() { return m_41763_() && m_41773_() > 0; }

    /** getBarWidth: 13 pixels at full durability. */
    public int m_150948_() {
        return Math.round(13.0F - 13.0F * m_41773_() / Math.max(1, m_41776_()));
    }

    /** getBarColor: from green at full durability to red when worn out. */
    public int m_150949_() {
        // This is a straight red-green blend, while the game maps the durability left to an HSV
        // hue at full saturation, so a half-worn item gives 128,128,0 here but yellow 255,255,0 in
        // the game.
        float left = 1.0F - (float) m_41773_() / Math.max(1, m_41776_());
        int red = Math.round(255 * (1.0F - left));
        int green = Math.round(255 * left);
        return red << 16 | green << 8;
    }

    @Override public String toString() { return m_41613_() + " " + getItem(); }
}
