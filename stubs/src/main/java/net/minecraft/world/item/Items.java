// Stand-in for Minecraft's Items (not the game's code): a few vanilla items, registered under minecraft:.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Items {
    private Items() {}

    public static final Item f_41852_ = register("air", new Item.Properties());
    public static final Item f_42415_ = register("diamond", new Item.Properties());
    public static final Item f_42690_ = register("enchanted_book", new Item.Properties().stacksTo(1));

    static {
        // These items are only registered, not kept in fields as the game does, so they are
        // reached through the item registry by id.
        for (String id : new String[]{"emerald", "gold_ingot", "iron_ingot", "dirt", "stone", "cobblestone",
                "oak_planks", "stick", "coal", "redstone", "lapis_lazuli", "copper_ingot", "netherite_ingot",
                "apple", "bread", "arrow"}) {
            register(id, new Item.Properties());
        }
        register("ender_pearl", new Item.Properties().stacksTo(16));
        register("egg", new Item.Properties().stacksTo(16));
        register("diamond_sword", new Item.Properties().durability(1561));
    }

    private static Item register(String path, Item.Properties props) {
        Item item = new Item(props);
        BuiltInRegistries.f_257033_.register(new ResourceLocation("minecraft", path), item);
        return item;
    }
}
