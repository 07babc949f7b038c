// Stand-in for Minecraft's CreativeModeTabs (not the game's code): the tab keys.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Each key names its registry by a plain location here, where the game uses the creative tab
 * registry's own key.
 */
public final class CreativeModeTabs {
    private CreativeModeTabs() {}

    private static final ResourceLocation TABS = new ResourceLocation("minecraft", "creative_mode_tab");

    /** FUNCTIONAL_BLOCKS */
    public static final ResourceKey<CreativeModeTab> f_256791_ = ResourceKey.create(TABS, new ResourceLocation("minecraft", "functional_blocks"));
    public static final ResourceKey<CreativeModeTab> BUILDING_BLOCKS = ResourceKey.create(TABS, new ResourceLocation("minecraft", "building_blocks"));
}
