// Stand-in helper for the host (not the game's code): reads and drives the open screen the way a player's mouse and keyboard would.
package standin;

import com.mojang.blaze3d.platform.Window;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;

public final class ClientGui {
    private ClientGui() {}

    /** Renders the open screen at the mouse position; null when no screen is open. */
    public static GuiGraphics render() {
        Minecraft mc = Minecraft.m_91087_();
        Screen screen = mc.f_91080_;
        if (screen == null) return null;
        double scale = scale(mc);
        GuiGraphics graphics = new GuiGraphics();
        screen.m_88315_(graphics, (int) (mc.f_91067_.xpos() / scale), (int) (mc.f_91067_.m_91594_() / scale), 0f);
        return graphics;
    }

    /** The texts the open screen draws (button labels and edit box values too); empty when none is open. */
    public static List<String> screenText() {
        GuiGraphics graphics = render();
        return graphics == null ? List.of() : graphics.texts();
    }

    /** Clicks the centre of the open screen's active button with this label; false when there is none. */
    public static boolean click(String label) {
        Screen screen = Minecraft.m_91087_().f_91080_;
        if (screen == null) return false;
        for (GuiEventListener child : screen.children()) {
            if (child instanceof Button b && b.f_93623_ && b.getMessage().getString().equals(label)) {
                clickAt(b.getX() + b.getWidth() / 2.0, b.getY() + b.getHeight() / 2.0);
                return true;
            }
        }
        return false;
    }

    /**
     * Moves the mouse to (x, y) in GUI-scaled pixels, presses and releases the left button there.
     * Returns whether the open screen took the press.
     */
    public static boolean clickAt(double x, double y) {
        Minecraft mc = Minecraft.m_91087_();
        double scale = scale(mc);
        mc.f_91067_.setPos(x * scale, y * scale);
        Screen screen = mc.f_91080_;
        if (screen == null) return false;
        boolean taken = screen.m_6375_(x, y, 0);
        // The release goes to whatever screen is open by then, as in the game.
        if (mc.f_91080_ != null) mc.f_91080_.m_6348_(x, y, 0);
        return taken;
    }

    /** Sets the value of the open screen's n-th edit box (0-based, in the order added), telling its responder. */
    public static void type(int box, String text) {
        Screen screen = Minecraft.m_91087_().f_91080_;
        if (screen == null) throw new IllegalStateException("No screen is open");
        List<EditBox> boxes = new ArrayList<>();
        for (GuiEventListener child : screen.children()) {
            if (child instanceof EditBox e) boxes.add(e);
        }
        if (box < 0 || box >= boxes.size()) {
            throw new IllegalArgumentException("The screen has " + boxes.size() + " edit boxes, not " + (box + 1));
        }
        boxes.get(box).m_94144_(text);
    }

    /** Ticks the open screen, if any. */
    public static void tickScreen() {
        Screen screen = Minecraft.m_91087_().f_91080_;
        if (screen != null) screen.m_86600_();
    }

    /** Window pixels per GUI pixel. */
    private static double scale(Minecraft mc) {
        Window window = mc.m_91268_();
        return (double) window.m_85442_() / window.m_85446_();
    }
}
