// Stand-in for Minecraft's CollisionContext (not the game's code): carries nothing here.
package net.minecraft.world.phys.shapes;

public interface CollisionContext {
    static CollisionContext empty() {
        return new CollisionContext() { };
    }
}
