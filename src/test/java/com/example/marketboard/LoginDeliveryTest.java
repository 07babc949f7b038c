/*
 * Writes saved states for both markets as NBT straight into the world's data directory, then
 * starts a host on that world and logs the seller in. The base state stores its price as a single
 * int and the plus state as a list of currency parts. Both hold the same aged entries, so every
 * delivery is seen twice. After one delivery round the test checks what reached the player and the
 * client's plus currency list, then logs in again to show that nothing is delivered a second time.
 */
package com.example.marketboard;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.example.marketboard.client.net.ClientMarketBoardPlusData;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;

/** Job 14: a login delivers both markets' queues, expires old entries, seeds the plus currency and sends its config. */
class LoginDeliveryTest {
    /**
     * One day in milliseconds, used to backdate the saved timestamps.
     */
    private static final long DAY = 86_400_000L;
    private static final List<String> MSGS = List.of("Inventory full: removed item placed in queue.", "you sold Dirt for 1 Diamond");

    private static CompoundTag entry(String key, UUID owner, String item, int count) {
        CompoundTag c = new CompoundTag();
        c.m_128362_(key, owner);
        // The stack is written by m_41739_ into a fresh tag under "stack"; key names the UUID
        // field, which is "seller" for listings and "owner" for queued items.
        c.m_128365_("stack", new ItemStack(TestSupport.item(item), count).m_41739_(new CompoundTag()));
        return c;
    }

    /** A saved state holding a 16-day-old listing, a 21-day-old and a 1-day-old queued item, and the messages. */
    private static void writeState(File file, UUID seller, boolean plus) throws Exception {
        long now = System.currentTimeMillis();
        CompoundTag listing = entry("seller", seller, "minecraft:dirt", 4);
        listing.m_128362_("id", UUID.randomUUID());
        listing.m_128356_("created", now - 16 * DAY);
        if (plus) {
            CompoundTag part = new CompoundTag();
            part.m_128359_("currency", "minecraft:diamond");
            part.m_128405_("amount", 1);
            ListTag price = new ListTag();
            price.add(part);
            listing.m_128365_("price", price);
        } else {
            listing.m_128405_("price", 1);
        }
        ListTag listings = new ListTag(), pending = new ListTag(), msgs = new ListTag();
        listings.add(listing);
        for (String item : List.of("minecraft:gold_ingot", "minecraft:iron_ingot")) {
            CompoundTag p = entry("owner", seller, item, 2);
            // Gold is queued 21 days ago and iron 1 day ago; the test expects the gold to be
            // dropped and the iron delivered.
            p.m_128356_("since", now - (item.contains("gold") ? 21 : 1) * DAY);
            pending.add(p);
        }
        for (String m : MSGS) {
            CompoundTag c = new CompoundTag();
            c.m_128362_("owner", seller);
            c.m_128359_("msg", m);
            msgs.add(c);
        }
        CompoundTag data = new CompoundTag(), root = new CompoundTag();
        data.m_128365_("listings", listings);
        data.m_128365_("pending", pending);
        data.m_128365_("msgs", msgs);
        root.m_128365_("data", data);
        NbtIo.m_128944_(root, file);
    }

    @Test
    void loginDeliversQueuesExpiresOldEntriesAndSeedsPlusCurrency(@TempDir Path world) throws Exception {
        // This is the UUID a server derives for an offline-mode player named Seller, so the login
        // matches the saved owner.
        UUID seller = UUID.nameUUIDFromBytes("OfflinePlayer:Seller".getBytes());
        Path data = Files.createDirectories(world.resolve("data"));
        writeState(data.resolve("marketboard_state.dat").toFile(), seller, false);
        writeState(data.resolve("marketboard_plus_state.dat").toFile(), seller, true);

        Host h = TestSupport.start(world, false);
        // Sets the base currency to emerald from a null source before the login; the saved plus
        // state has no currency list, and the client later receives emerald as its only allowed
        // currency.
        h.command(null, "/marketboard currency minecraft:emerald");
        ServerPlayer p = h.login("Seller", 0);
        h.deliver();
        // Each market delivers its two messages, the base market first.
        assertEquals(List.of(MSGS.get(0), MSGS.get(1), MSGS.get(0), MSGS.get(1)), h.told(p));
        // Each market returns its 16-day-old listing of 4 dirt, giving 4 + 4 = 8; the 1-day-old
        // iron arrives from both, giving 2 + 2 = 4.
        assertEquals(8, TestSupport.count(p, "minecraft:dirt"));
        assertEquals(4, TestSupport.count(p, "minecraft:iron_ingot"));
        assertEquals(0, TestSupport.count(p, "minecraft:gold_ingot"));
        assertEquals(List.of("minecraft:emerald"), ClientMarketBoardPlusData.getAllowedCurrencies());

        h.logout(p);
        ServerPlayer again = h.login("Seller", 0);
        // The second login finds the queues empty: no messages and no items.
        assertEquals(List.of(), h.told(again));
        assertEquals(0, TestSupport.count(again, "minecraft:dirt") + TestSupport.count(again, "minecraft:iron_ingot"));
    }
}
