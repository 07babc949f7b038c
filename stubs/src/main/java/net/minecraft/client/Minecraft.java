// Stand-in for Minecraft's client object (not the game's code): holds the open screen, the client level and player, a window, mouse and sound manager.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.world.level.Level;

public class Minecraft {
    private static Minecraft instance;

    /** mouseHandler */
    public final MouseHandler f_91067_ = new MouseHandler();
    /** level: the client's view of the level, set by the host */
    public Level f_91073_;
    /** player, set by the host */
    public LocalPlayer f_91074_;
    /** screen: the open screen, or null */
    public Screen f_91080_;

    private final Window window = new Window();
    private final SoundManager soundManager = new SoundManager();
    private final Font font = new Font();

    private Minecraft() {}

    /** getInstance: one per JVM, made on first use. */
    public static Minecraft m_91087_() {
        if (instance == null) instance = new Minecraft();
        return instance;
    }

    /** setScreen: null closes the open screen; a new screen is sized to the window and initialised. */
    public void m_91152_(Screen screen) {
        this.f_91080_ = screen;
        if (screen != null) {
            screen.init(this, window.m_85445_(), window.m_85446_());
        }
    }

    /** getSoundManager */
    public SoundManager m_91106_() {
        return soundManager;
    }

    /** getWindow */
    public Window m_91268_() {
        return window;
    }

    /** The font screens get. */
    public Font font() {
        return font;
    }
}
