// Stand-in for Minecraft's EditBox (not the game's code): a text value with a length limit and a responder told of each change.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    /** setMaxLength: a longer value is cut, and the responder is told. */
    public void m_94199_(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            value = value.substring(0, maxLength);
            changed();
        }
    }

    /** setResponder */
    public void m_94151_(Consumer<String> responder) {
        this.responder = responder;
    }

    /** setValue: cut to the length limit, then the responder is told, as when typing. */
    public void m_94144_(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        changed();
    }

    /** getValue */
    public String m_94155_() {
        return value;
    }

    private void changed() {
        if (responder != null) responder.accept(value);
    }

    /** A left click inside an active box takes it (so the screen focuses it). */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        return f_93623_ && button == 0 && inside(mouseX, mouseY);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.m_280509_(getX(), getY(), getX() + width, getY() + height, 0xFF000000);
        if (value.isEmpty()) return;
        graphics.m_280614_(font, Component.m_237113_(value), getX() + 4, getY() + (height - 8) / 2, 0xFFE0E0E0, true);
    }
}
