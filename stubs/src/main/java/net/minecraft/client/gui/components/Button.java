// Stand-in for Minecraft's Button (not the game's code): a labelled box whose action runs on a left click while active.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class Button extends AbstractWidget {
    public interface OnPress {
        void onPress(Button button);
    }

    private final OnPress onPress;

    protected Button(int x, int y, int width, int height, Component message, OnPress onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    /** builder */
    public static Builder m_253074_(Component message, OnPress onPress) {
        return new Builder(message, onPress);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Plays no click sound, unlike Minecraft, which plays one before running the press action
        // and also needs the widget visible.
        if (!f_93623_ || button != 0 || !inside(mouseX, mouseY)) return false;
        onPress.onPress(this);
        return true;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        Font font = Minecraft.m_91087_().font();
        // Draws flat colour fills where Minecraft draws textured button sprites.
        graphics.m_280509_(getX(), getY(), getX() + width, getY() + height, f_93623_ ? 0xFF6F6F6F : 0xFF2F2F2F);
        int textX = getX() + (width - font.m_92895_(getMessage().getString())) / 2;
        int textY = getY() + (height - 8) / 2;
        graphics.m_280614_(font, getMessage(), textX, textY, f_93623_ ? 0xFFFFFFFF : 0xFFA0A0A0, true);
    }

    public static class Builder {
        private final Component message;
        private final OnPress onPress;
        private int x;
        private int y;
        private int width = 150;
        private int height = 20;

        public Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        /** pos */
        public Builder m_252794_(int x, int y) {
            this.x = x;
            this.y = y;
            return this;
        }

        /** size */
        public Builder m_253046_(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        /** build */
        public Button m_253136_() {
            return new Button(x, y, width, height, message, onPress);
        }
    }
}
