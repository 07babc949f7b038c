/*
 * Runs a market through one server lifetime, then opens a second host on the same world folder to
 * check that listings, balances, settings and queued items come back. The first host turns on
 * self-buy, waits for the timed save, trades on both markets, changes plus settings and stops. The
 * second host's two states are then checked, along with a returning seller's messages and
 * inventory.
 */
package com.example.marketboard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.marketboard.client.net.ClientMarketBoardData;
import com.example.marketboard.client.net.MarketBoardClientNetworking;
import com.example.marketboard.client.net.MarketBoardPlusClientNetworking;
import com.example.marketboard.hv.MarketBoardPlusState;
import com.example.marketboard.hv.MarketBoardState;
import com.example.marketboard.net.MBPlusNetTypes.PricePart;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;

/** Job 15: the tick handler and the server stop write both market files; a new server on the folder has the same market. */
class PersistenceTest {
    /**
     * Sorted so the comparisons don't depend on directory listing order; try-with-resources closes
     * the directory stream.
     */
    private static List<String> files(Path dir) throws Exception {
        try (Stream<Path> s = Files.list(dir)) {
            return s.map(f -> f.getFileName().toString()).sorted().toList();
        }
    }

    @Test
    void marketKeptAcrossRestart(@TempDir Path world) throws Exception {
        Host h = TestSupport.start(world, false);
        Path data = world.resolve("data");
        h.command(null, "/marketboard selfbuy true");
        h.tick();
        // A tick right after the change writes nothing yet; the data folder doesn't even exist.
        assertTrue(Files.notExists(data));
        // Sleeps 5.1 seconds of real time so that the next tick writes the file, which the earlier
        // tick shows a tick alone does not.
        Thread.sleep(5100);
        h.tick();
        // At this point only the base market file exists; the plus file first appears when the
        // host stops.
        assertEquals(List.of("marketboard_state.dat"), files(data));

        ServerPlayer seller = h.login("Seller", 0);
        TestSupport.give(seller, 0, "minecraft:dirt", 9);
        TestSupport.give(seller, 1, "minecraft:iron_ingot", 4);
        // Three base listings, each of 3 dirt from slot 0 at price 2, using 9 dirt in all.
        for (int i = 0; i < 3; i++) MarketBoardClientNetworking.sell(0, 3, 2);
        // One plus listing: 4 iron ingots from slot 1 for 3 diamonds.
        MarketBoardPlusClientNetworking.sell(1, 4, List.of(new PricePart("minecraft:diamond", 3)));
        ServerPlayer buyer = h.login("Buyer", 0);
        TestSupport.give(buyer, 0, "minecraft:diamond", 2);
        MarketBoardClientNetworking.requestList("");
        h.deliver();
        // requestList only fills ClientMarketBoardData once deliver runs; the buyer's 2 diamonds
        // pay for the first listing.
        MarketBoardClientNetworking.buy(ClientMarketBoardData.getListings().get(0).id());
        h.bind(seller);
        // All 36 slots are filled with stone, so the removed listing cannot return to the
        // inventory and goes into the queue.
        for (int i = 0; i < 36; i++) TestSupport.give(seller, i, "minecraft:stone", 64);
        MarketBoardClientNetworking.requestMyListings();
        h.deliver();
        MarketBoardClientNetworking.remove(ClientMarketBoardData.getMyListings().get(0).id());
        h.deliver();
        h.command(null, "/marketboardplus sales limit_per_player 5");
        h.command(null, "/marketboardplus currency add minecraft:emerald");
        // Stopping writes both files, the plus one included.
        h.stop();
        assertEquals(List.of("marketboard_plus_state.dat", "marketboard_state.dat"), files(data));

        Host h2 = TestSupport.start(world, false);
        MarketBoardState st = MarketBoardState.getAnyOverworld(h2.server());
        MarketBoardPlusState plus = MarketBoardPlusState.getAnyOverworld(h2.server());
        // Of the three dirt listings one was bought and one removed, so one is left.
        assertEquals("[3 minecraft:dirt]", st.getListingsSnapshot().stream().map(l -> l.stack()).toList().toString());
        // The 2 diamonds from the sale are still the seller's balance after the restart.
        assertEquals(2, st.getBalance(seller.m_20148_()));
        // The tag that m_7176_ returns has allowSelfBuy true, so the setting from the first host
        // survived the restart.
        assertTrue(st.m_7176_(new CompoundTag()).m_128471_("allowSelfBuy"));
        assertEquals("[4 minecraft:iron_ingot]", plus.getListingsSnapshot().stream().map(l -> l.stack()).toList().toString());
        assertEquals(5, plus.getMaxListingsPerPlayer());
        // Diamond was already allowed, and emerald is added after it; the order is kept.
        assertEquals(List.of("minecraft:diamond", "minecraft:emerald"), plus.getAllowedCurrenciesList());

        ServerPlayer back = h2.login("Seller", 0);
        // Both messages reach the seller on this login, and the queued 3 dirt from the removed
        // listing arrive in the new inventory.
        assertEquals(List.of("you sold Dirt for 2 Diamond", "Inventory full: removed item placed in queue."), h2.told(back));
        assertEquals(3, TestSupport.count(back, "minecraft:dirt"));
    }
}
