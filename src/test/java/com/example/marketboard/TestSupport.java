package com.example.marketboard;

import java.nio.file.Path;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import standin.Host;

/** Shared test steps: start the mod on the stand-in host, look up items, fill inventory slots. */
public final class TestSupport {
    private TestSupport() {}

    public static Host start(Path world, boolean dedicated) {
        return Host.start(MarketBoardMod.class.getName(), world, dedicated);
    }

    public static Item item(String id) {
        return BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(id));
    }

    public static void give(ServerPlayer player, int slot, String id, int count) {
        player.m_150109_().m_6836_(slot, new ItemStack(item(id), count));
    }

    /** How many of the item the player holds in all slots. */
    public static int count(ServerPlayer player, String id) {
        int n = 0;
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack s = player.m_150109_().m_8020_(i);
            if (s.m_150930_(item(id))) n += s.m_41613_();
        }
        return n;
    }
}
