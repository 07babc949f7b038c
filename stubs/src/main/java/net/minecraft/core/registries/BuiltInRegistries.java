// Stand-in for Minecraft's BuiltInRegistries (not the game's code): the item, block and sound event registries.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class BuiltInRegistries {
    private BuiltInRegistries() {}

    public static final Registry<Item> f_257033_ = new Registry<>(new ResourceLocation("minecraft", "air"));
    public static final Registry<Block> BLOCK = new Registry<>(new ResourceLocation("minecraft", "air"));
    public static final Registry<SoundEvent> SOUND_EVENT = new Registry<>(null);

    static {
        // The vanilla entries join their registries as soon as the registries exist.
        Blocks.f_50016_.getClass();
        Items.f_41852_.getClass();
    }
}
