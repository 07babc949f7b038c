// Stand-in for Minecraft's VoxelShape (not the game's code): one box in block units, or nothing.
package net.minecraft.world.phys.shapes;

import net.minecraft.core.Direction;

public final class VoxelShape {
    private final double[] min;
    private final double[] max;

    public VoxelShape(double x1, double y1, double z1, double x2, double y2, double z2) {
        this.min = new double[]{x1, y1, z1};
        this.max = new double[]{x2, y2, z2};
    }

    public boolean isEmpty() {
        return min[0] >= max[0] || min[1] >= max[1] || min[2] >= max[2];
    }

    public double min(Direction.Axis axis) { return min[axis.ordinal()]; }

    public double max(Direction.Axis axis) { return max[axis.ordinal()]; }
}
