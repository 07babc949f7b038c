/*
 * Feeds hand-built tags to MarketBoardState.load and MarketBoardPlusState.load and checks the
 * listing count, balances and listing cap that result. One builder makes both layouts; they differ
 * only in price, which is an int for the base market and a list of currency parts for plus.
 */
package com.example.marketboard;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.example.marketboard.hv.MarketBoardPlusState;
import com.example.marketboard.hv.MarketBoardState;

import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Loading saved states: bad entries skipped one by one, negative balances as 0, listing cap clamped to 1..80. */
class SavedStateRulesTest {
    /**
     * These are new random ids on every run; P sells every listing and holds the negative balance.
     */
    private static final UUID P = UUID.randomUUID(), Q = UUID.randomUUID();

    /** Listings: no id, good, no stack, good; balances: P negative, no player, Q 3. */
    private static CompoundTag saved(boolean plus, int cap) {
        CompoundTag t = new CompoundTag();
        // The cap is written unchecked, so 120 and 0 test the upper and lower clamp.
        t.m_128405_("maxListingsPerPlayer", cap);
        ListTag listings = new ListTag(), balances = new ListTag();
        for (int i = 0; i < 4; i++) {
            CompoundTag l = new CompoundTag();
            // Listing 0 gets no id and listing 2 no stack, which leaves listings 1 and 3 as the
            // two valid ones.
            if (i != 0) l.m_128362_("id", UUID.randomUUID());
            l.m_128362_("seller", P);
            if (i != 2) l.m_128365_("stack", new ItemStack(TestSupport.item("minecraft:dirt"), 1).m_41739_(new CompoundTag()));
            CompoundTag part = new CompoundTag();
            part.m_128359_("currency", "minecraft:diamond");
            part.m_128405_("amount", 1);
            ListTag price = new ListTag();
            price.add(part);
            // Plus price: a list with one part of 1 diamond. Base price: the int 1.
            if (plus) l.m_128365_("price", price);
            else l.m_128405_("price", 1);
            listings.add(l);
        }
        for (int i = 0; i < 3; i++) {
            CompoundTag b = new CompoundTag();
            // Balance 1 has no player; balance 0 is P with -5 and balance 2 is Q with 3.
            if (i != 1) b.m_128362_("player", i == 0 ? P : Q);
            b.m_128359_("currency", "minecraft:diamond");
            b.m_128356_("bal", i == 0 ? -5 : 3);
            balances.add(b);
        }
        t.m_128365_("listings", listings);
        t.m_128365_("balances", balances);
        return t;
    }

    @Test
    void badEntriesSkippedNegativeBalancesZeroCapClamped(@TempDir Path world) {
        TestSupport.start(world, true);
        MarketBoardState base = MarketBoardState.load(saved(false, 120));
        assertEquals(2, base.getListingsSnapshot().size());
        // P's saved -5 loads as 0.
        assertEquals(0, base.getBalance(P));
        assertEquals(3, base.getBalance(Q));
        // The saved cap of 120 is above 80, so it loads as 80.
        assertEquals(80, base.getMaxListingsPerPlayer());

        MarketBoardPlusState plus = MarketBoardPlusState.load(saved(true, 0));
        assertEquals(2, plus.getListingsSnapshot().size());
        assertEquals(0, plus.getBalance(P, "minecraft:diamond"));
        assertEquals(3, plus.getBalance(Q, "minecraft:diamond"));
        // The saved cap of 0 is below 1, so it loads as 1.
        assertEquals(1, plus.getMaxListingsPerPlayer());
    }
}
