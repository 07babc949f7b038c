// Stand-in for Minecraft's GuiGraphics (not the game's code): no renderer, it keeps a readable list of what was drawn.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    /**
     * One thing drawn. kind is "fill", "text", "item", "decorations" or "tooltip"; value is the
     * text, or the item id (with " xN" for decorations); x2/y2 is the far corner.
     */
    public record Entry(String kind, String value, int x, int y, int x2, int y2, int colour) {
        @Override
        public String toString() {
            return kind + " '" + value + "' at " + x + "," + y + (kind.equals("fill") ? " to " + x2 + "," + y2 : "");
        }
    }

    private final List<Entry> drawn = new ArrayList<>();
    private final PoseStack pose = new PoseStack();

    private void add(String kind, String value, int x, int y, int x2, int y2, int colour) {
        int dx = (int) pose.x();
        int dy = (int) pose.y();
        drawn.add(new Entry(kind, value, x + dx, y + dy, x2 + dx, y2 + dy, colour));
    }

    /** fill */
    public void m_280509_(int x1, int y1, int x2, int y2, int colour) {
        add("fill", "", x1, y1, x2, y2, colour);
    }

    /** drawString; returns the x after the text. */
    public int m_280614_(Font font, Component text, int x, int y, int colour, boolean shadow) {
        int w = font.m_92895_(text.getString());
        add("text", text.getString(), x, y, x + w, y + 9, colour);
        return x + w;
    }

    /** renderItem; an empty stack draws nothing. */
    public void m_280480_(ItemStack stack, int x, int y) {
        if (stack.m_41619_()) return;
        add("item", itemId(stack), x, y, x + 16, y + 16, 0);
    }

    /** renderItemDecorations: the count, as text, when it is not 1. */
    public void m_280370_(Font font, ItemStack stack, int x, int y) {
        if (stack.m_41619_()) return;
        add("decorations", itemId(stack) + " x" + stack.m_41613_(), x, y, x + 16, y + 16, 0);
        if (stack.m_41613_() != 1) {
            String count = String.valueOf(stack.m_41613_());
            int tx = x + 17 - font.m_92895_(count);
            add("text", count, tx, y + 9, x + 17, y + 18, 0xFFFFFFFF);
        }
    }

    /** renderTooltip: one entry per tooltip line. */
    public void m_280153_(Font font, ItemStack stack, int x, int y) {
        List<Component> lines = Screen.m_280152_(Minecraft.m_91087_(), stack);
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i).getString();
            add("tooltip", line, x + 12, y - 12 + i * 10, x + 12 + font.m_92895_(line), y - 3 + i * 10, 0xFFFFFFFF);
        }
    }

    /** pose */
    public PoseStack m_280168_() {
        return pose;
    }

    /** Everything drawn, in order. */
    public List<Entry> drawn() {
        return List.copyOf(drawn);
    }

    /** The texts drawn, in order. */
    public List<String> texts() {
        return values("text");
    }

    /** The ids of the items drawn, in order. */
    public List<String> items() {
        return values("item");
    }

    /** The tooltip lines drawn, in order. */
    public List<String> tooltips() {
        return values("tooltip");
    }

    private List<String> values(String kind) {
        List<String> out = new ArrayList<>();
        for (Entry e : drawn) {
            if (e.kind().equals(kind)) out.add(e.value());
        }
        return out;
    }

    private static String itemId(ItemStack stack) {
        return String.valueOf(BuiltInRegistries.f_257033_.getKey(stack.getItem()));
    }
}
