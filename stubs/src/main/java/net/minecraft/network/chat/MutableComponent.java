// Stand-in for Minecraft's MutableComponent (not the game's code): text with appended siblings.
package net.minecraft.network.chat;

public class MutableComponent implements Component {
    private final StringBuilder text;

    public MutableComponent(String text) {
        this.text = new StringBuilder(text == null ? "" : text);
    }

    /** append */
    public MutableComponent m_7220_(Component other) {
        text.append(other.getString());
        return this;
    }

    @Override public String getString() { return text.toString(); }

    @Override public String toString() { return getString(); }
}
