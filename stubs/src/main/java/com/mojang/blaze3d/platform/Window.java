// Stand-in for Minecraft's Window (not the game's code): a fixed 1920x1080 window at GUI scale 4.
package com.mojang.blaze3d.platform;

public class Window {
    private static final int SCREEN_WIDTH = 1920;
    private static final int SCREEN_HEIGHT = 1080;
    private static final int GUI_SCALE = 4;

    /** getGuiScaledWidth */
    public int m_85445_() {
        return SCREEN_WIDTH / GUI_SCALE;
    }

    /** getGuiScaledHeight */
    public int m_85446_() {
        return SCREEN_HEIGHT / GUI_SCALE;
    }

    /** getScreenHeight */
    public int m_85442_() {
        return SCREEN_HEIGHT;
    }
}
