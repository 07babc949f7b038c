// Stand-in for Minecraft's MouseHandler (not the game's code): the mouse position in window pixels.
package net.minecraft.client;

public class MouseHandler {
    private double x;
    private double y;

    public double xpos() {
        return x;
    }

    /** ypos */
    public double m_91594_() {
        return y;
    }

    /** Moves the mouse (window pixels); the host calls this. */
    public void setPos(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
