// Stand-in for Minecraft's Blocks (not the game's code): air (replaceable) and stone (solid).
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Only air and stone exist here, and air is marked only replaceable, without the game's air and
 * no-collision flags.
 */
public final class Blocks {
    private Blocks() {}

    /** AIR */
    public static final Block f_50016_ = register("air", new Block(BlockBehaviour.Properties.m_284310_().replaceable()));
    public static final Block STONE = register("stone", new Block(BlockBehaviour.Properties.m_284310_().m_60913_(1.5F, 6.0F)));

    private static Block register(String path, Block block) {
        BuiltInRegistries.BLOCK.register(new ResourceLocation("minecraft", path), block);
        return block;
    }
}
