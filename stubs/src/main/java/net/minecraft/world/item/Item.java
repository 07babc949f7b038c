// Stand-in for Minecraft's Item (not the game's code): a stack size, a durability and an English name from its id.
package net.minecraft.world.item;

import java.util.Locale;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;

public class Item implements ItemLike {
    private final int maxStackSize;
    private final int maxDamage;

    public Item(Properties props) {
        this.maxStackSize = props.maxStackSize;
        this.maxDamage = props.maxDamage;
    }

    /** getMaxStackSize */
    public int m_41459_() { return maxStackSize; }

    public int getMaxDamage() { return maxDamage; }

    @Override public Item m_5456_() { return this; }

    /** The English name: "gold_ingot" reads "Gold Ingot". */
    public String getName() {
        // The name is built from the registry path, not a translation key as in the game; an
        // unregistered item reads "Unknown".
        ResourceLocation id = BuiltInRegistries.f_257033_.getKey(this);
        if (id == null) return "Unknown";
        StringBuilder sb = new StringBuilder();
        for (String w : id.getPath().split("_")) {
            if (w.isEmpty()) continue;
            if (sb.length() > 0) sb.append(' ');
            sb.append(w.substring(0, 1).toUpperCase(Locale.ROOT)).append(w.substring(1));
        }
        return sb.toString();
    }

    @Override public String toString() { return String.valueOf(BuiltInRegistries.f_257033_.getKey(this)); }

    public static class Properties {
        int maxStackSize = 64;
        int maxDamage = 0;

        public Properties stacksTo(int n) { this.maxStackSize = n; return this; }

        public Properties durability(int n) { this.maxDamage = n; this.maxStackSize = 1; return this; }
    }
}
