// Stand-in for Minecraft's PoseStack (not the game's code): a stack of translations only.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

public class PoseStack {
    private final Deque<double[]> stack = new ArrayDeque<>();

    public PoseStack() {
        stack.push(new double[3]);
    }

    /** pushPose */
    public void m_85836_() {
        stack.push(stack.peek().clone());
    }

    /** translate */
    public void m_85837_(double x, double y, double z) {
        double[] top = stack.peek();
        top[0] += x;
        top[1] += y;
        top[2] += z;
    }

    /** popPose */
    public void m_85849_() {
        stack.pop();
    }

    /** The current x offset. */
    public double x() {
        return stack.peek()[0];
    }

    /** The current y offset. */
    public double y() {
        return stack.peek()[1];
    }
}
