/*
 * Drives the base market end to end as a buyer and a seller around one board placed at C. Screens
 * are opened by using the board, buttons and text fields are driven, and every request and reply
 * crosses the channel before anything is checked. The helpers wrap the shared steps: start places
 * the board, open uses it, list sells from slot 0 and returns the new id, buyFirstRow buys the top
 * Browse row, and fill packs the inventory. Checks compare screen text, the client status,
 * inventory counts and the saved MarketBoardState.
 */
package com.example.marketboard;

import static com.example.marketboard.TestSupport.count;
import static com.example.marketboard.TestSupport.give;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.marketboard.client.net.ClientMarketBoardData;
import com.example.marketboard.client.net.MarketBoardClientNetworking;
import com.example.marketboard.client.screen.MarketBoardBrowseScreen;
import com.example.marketboard.client.screen.MarketBoardManageScreen;
import com.example.marketboard.client.screen.MarketBoardMyListingsScreen;
import com.example.marketboard.hv.MarketBoardState;

import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.ClientGui;
import standin.Host;

/** Jobs 5-10: the base market driven through its screens, every request and answer crossing the channel. */
class BaseMarketTest {
    /**
     * The board's position; open and buyFirstRow use the board here.
     */
    private static final BlockPos C = new BlockPos(0, 64, 0);
    private Host h;
    private ServerPlayer seller;
    private ServerPlayer buyer;

    private void start(Path world) {
        h = TestSupport.start(world, false);
        buyer = h.login("Buyer", 0);
        seller = h.login("Seller", 0);
        h.place(seller, TestSupport.item("marketboard:market_board"), C, Direction.SOUTH);
    }

    /** Right-clicks the controller with the main hand as p (sneaking: Manage) and delivers the answers. */
    private void open(ServerPlayer p, boolean sneak) {
        h.bind(p);
        p.setShiftKeyDown(sneak);
        h.use(p, C, InteractionHand.MAIN_HAND);
        h.deliver();
    }

    private List<String> shown() {
        // Replies reach the client only when delivered, so every read flushes first. Without this
        // step the read would see stale screen text or an old status.
        h.deliver();
        return h.screenText();
    }

    private String status() {
        h.deliver();
        return ClientMarketBoardData.getLastStatus();
    }

    private static Screen screen() {
        return Minecraft.m_91087_().f_91080_;
    }

    private MarketBoardState state() {
        return MarketBoardState.getAnyOverworld(h.server());
    }

    /** The seller's client lists its slot 0, filled with count of the item; returns the listing id. */
    private UUID list(String id, int n, int price) {
        h.bind(seller);
        give(seller, 0, id, n);
        MarketBoardClientNetworking.sell(0, n, price);
        h.deliver();
        // The new listing is taken as the last one in the snapshot, because createListing appends
        // to the stored list.
        List<MarketBoardState.ListingData> l = state().getListingsSnapshot();
        return l.get(l.size() - 1).id();
    }

    /** Opens Browse as p, selects the first row and presses Buy. */
    private String buyFirstRow(ServerPlayer p) {
        open(p, false);
        // Screen coordinates of the first row in Browse.
        h.clickAt(200, 84);
        h.click("Buy");
        return status();
    }

    private void fill(ServerPlayer p) {
        // Full stacks of dirt in all 36 slots leave no room in the main inventory or the hotbar.
        for (int i = 0; i < 36; i++) give(p, i, "minecraft:dirt", 64);
    }

    @Test
    void job5RightClickOpensBrowseOrManage(@TempDir Path world) {
        start(world);
        h.use(seller, new BlockPos(3, 65, 0), InteractionHand.MAIN_HAND);
        h.deliver();
        assertInstanceOf(MarketBoardBrowseScreen.class, screen());
        assertTrue(shown().contains("Balance: 0 Diamond"));
        h.click("Close");
        open(seller, true);
        assertInstanceOf(MarketBoardManageScreen.class, screen());
        h.click("Back");
        h.click("Close");
        // Using the board with the off hand, and using plain stone placed at (0, 64, 3) with the
        // main hand, must both leave no screen open.
        seller.setShiftKeyDown(false);
        h.use(seller, C, InteractionHand.OFF_HAND);
        h.level().m_7731_(new BlockPos(0, 64, 3), Blocks.STONE.m_49966_(), 3);
        h.use(seller, new BlockPos(0, 64, 3), InteractionHand.MAIN_HAND);
        h.deliver();
        assertNull(screen());
    }

    @Test
    void job6SellThroughPickAndSellScreens(@TempDir Path world) {
        start(world);
        give(seller, 0, "minecraft:emerald", 10);
        open(seller, true);
        h.click("Sell");
        h.clickAt(138, 150);
        h.click("Pick");
        // Field 0 takes the count and field 1 the price. Selling 4 of 10 emeralds at 3 leaves 6,
        // as the last assertion checks.
        h.type(0, "4");
        h.type(1, "3");
        h.click("Post Listing");
        assertTrue(shown().contains("Listing created."));
        assertInstanceOf(MarketBoardManageScreen.class, screen());
        MarketBoardState.ListingData l = state().getListingsSnapshot().get(0);
        assertEquals(List.of(1, 4, 3), List.of(state().getListingsSnapshot().size(), l.stack().m_41613_(), l.price()));
        assertEquals(6, count(seller, "minecraft:emerald"));
    }

    @Test
    void sellRefusalsLeaveTheInventoryAlone(@TempDir Path world) {
        start(world);
        open(seller, true);
        give(seller, 0, "minecraft:emerald", 10);
        give(seller, 1, "minecraft:diamond", 5);
        // The cap of 1 makes the seventh case hit the limit right after the sixth creates a
        // listing.
        h.command(null, "/marketboard sales limit_per_player 1");
        // Each row is slot, price, expected status, and emerald count afterwards. Only the
        // "Listing created." row takes 4 emeralds, 10 to 6. Slot 1 holds diamonds, the currency
        // item, which createListing refuses.
        Object[][] cases = {{0, 1_000_000, "Price too high.", 10}, {5, 3, "No item.", 10}, {41, 3, "Invalid slot.", 10},
            {-1, 3, "Invalid slot.", 10}, {1, 3, "Listing failed.", 10}, {0, 3, "Listing created.", 6}, {0, 3, "Listing limit reached.", 6}};
        for (Object[] c : cases) {
            MarketBoardClientNetworking.sell((int) c[0], 4, (int) c[1]);
            assertTrue(shown().contains(c[2]), (String) c[2]);
            assertEquals(c[3], count(seller, "minecraft:emerald"), (String) c[2]);
        }
        // The refused diamond listing must leave all 5 diamonds in place.
        assertEquals(5, count(seller, "minecraft:diamond"));
    }

    @Test
    void job7BrowseListsSearchesAndSorts(@TempDir Path world) {
        start(world);
        list("minecraft:emerald", 4, 3);
        list("minecraft:gold_ingot", 5, 2);
        list("minecraft:diamond_sword", 1, 50);
        open(buyer, false);
        // Rows show name and count, or durability for the sword, next to the price. With three
        // listings, exactly three diamond items are rendered.
        assertTrue(shown().containsAll(List.of("Emerald x4", "3", "Gold Ingot x5", "2", "Diamond Sword [100%]", "50")));
        assertEquals(3, Collections.frequency(ClientGui.render().items(), "minecraft:diamond"));
        // After typing "gold" the cached listings drop to 1, so the search narrows the data and
        // not only the view.
        h.type(0, "gold");
        assertFalse(shown().contains("Emerald x4"));
        assertEquals(1, ClientMarketBoardData.getListings().size());
        h.type(0, "");
        List<String> t = shown();
        // With the search cleared, rows follow listing order. After Upd the A-Z label appears and
        // Diamond Sword moves ahead of Emerald.
        assertTrue(t.indexOf("Emerald x4") < t.indexOf("Gold Ingot x5") && t.indexOf("Gold Ingot x5") < t.indexOf("Diamond Sword [100%]"));
        h.click("Upd");
        t = shown();
        assertTrue(t.contains("A-Z") && t.indexOf("Diamond Sword [100%]") < t.indexOf("Emerald x4"));
    }

    @Test
    void job8BuyPaysTheSellerAndTellsIt(@TempDir Path world) {
        start(world);
        list("minecraft:emerald", 4, 3);
        give(buyer, 0, "minecraft:diamond", 5);
        assertEquals("Purchase completed.", buyFirstRow(buyer));
        // A price of 3 leaves 5 - 3 = 2 diamonds and brings in the 4 emeralds.
        assertEquals(List.of(2, 4), List.of(count(buyer, "minecraft:diamond"), count(buyer, "minecraft:emerald")));
        assertTrue(state().getListingsSnapshot().isEmpty());
        assertFalse(shown().contains("Emerald x4"));
        // The seller is paid into the stored balance, and the sale notice reaches the seller at
        // the next login.
        assertEquals(3, state().getBalance(seller.m_20148_()));
        h.logout(seller);
        assertTrue(h.told(h.login("Seller", 0)).contains("you sold Emerald for 3 Diamond"));
    }

    @Test
    void buyRefusals(@TempDir Path world) {
        start(world);
        UUID id = list("minecraft:emerald", 4, 3);
        // The seller buying its own listing is refused, because allowSelfBuy defaults to false.
        assertEquals("Self-buy disabled.", buyFirstRow(seller));
        give(buyer, 0, "minecraft:diamond", 2);
        assertEquals("Not enough currency.", buyFirstRow(buyer));
        fill(buyer);
        give(buyer, 0, "minecraft:diamond", 5);
        // With 5 diamonds but every other slot full, the purchase fails before anything is taken:
        // the diamonds stay at 5 and the listing stays.
        assertEquals("Inventory/hotbar full.", buyFirstRow(buyer));
        assertEquals(List.of(5, 1), List.of(count(buyer, "minecraft:diamond"), state().getListingsSnapshot().size()));
        // Giving air with a count of 0 to slot 1 empties it, which makes room for the emeralds.
        give(buyer, 1, "minecraft:air", 0);
        assertEquals("Purchase completed.", buyFirstRow(buyer));
        // A second buy of the sold id gets the already-sold reply and takes nothing, so the
        // diamonds stay at 5 - 3 = 2.
        MarketBoardClientNetworking.buy(id);
        assertEquals("Listing not found (already sold).", status());
        assertEquals(2, count(buyer, "minecraft:diamond"));
    }

    @Test
    void job9WithdrawTheBalance(@TempDir Path world) {
        start(world);
        UUID id = list("minecraft:emerald", 4, 3);
        h.bind(buyer);
        give(buyer, 0, "minecraft:diamond", 5);
        // The direct buy credits the seller's balance with 3.
        MarketBoardClientNetworking.buy(id);
        fill(seller);
        open(seller, true);
        h.type(0, "3");
        h.click("Withdraw diamond");
        // withdrawToPlayer checks room before debiting, so the failed attempt leaves the balance
        // at 3.
        assertEquals("Withdrawal failed (inventory full or insufficient balance).", status());
        assertEquals(3, state().getBalance(seller.m_20148_()));
        // Emptying slot 0 makes room for 3 diamonds, after which the balance line reads 0.
        give(seller, 0, "minecraft:air", 0);
        h.click("Withdraw diamond");
        assertTrue(shown().containsAll(List.of("Withdrawn: 3 diamond.", "diamond: 0")));
        assertEquals(3, count(seller, "minecraft:diamond"));
    }

    @Test
    void job10MyListingsWithdrawAndReprice(@TempDir Path world) {
        start(world);
        UUID id = list("minecraft:gold_ingot", 5, 2);
        long created = state().getListingsSnapshot().get(0).createdAtMs();
        h.bind(buyer);
        // The buyer does not own the listing, so both removal and repricing are refused.
        MarketBoardClientNetworking.remove(id);
        assertEquals("Unable to remove this listing.", status());
        MarketBoardClientNetworking.reprice(id, 9);
        assertEquals("Unable to edit this listing.", status());
        open(seller, true);
        h.click("My Listings");
        // Withdraw and Price with no row selected only report "Select a listing." and keep the My
        // Listings screen open.
        h.click("Withdraw");
        h.click("Price");
        assertTrue(shown().contains("Select a listing."));
        assertInstanceOf(MarketBoardMyListingsScreen.class, screen());
        h.clickAt(200, 74);
        h.click("Price");
        h.type(0, "7");
        h.click("Confirm");
        assertTrue(shown().containsAll(List.of("Price updated.", "7♦")));
        MarketBoardState.ListingData l = state().getListingsSnapshot().get(0);
        // repriceListing keeps createdAtMs, so the expiry window does not restart.
        assertEquals(List.of(7L, created), List.of((long) l.price(), l.createdAtMs()));
        h.clickAt(200, 74);
        h.click("Withdraw");
        assertTrue(shown().contains("Listing removed: item returned."));
        assertEquals(5, count(seller, "minecraft:gold_ingot"));
        // Relisting and then filling the inventory sends the removed stack to the pending queue.
        // The listing is still gone, and the 5 ingots arrive after logging in again.
        list("minecraft:gold_ingot", 5, 2);
        fill(seller);
        h.clickAt(200, 74);
        h.click("Withdraw");
        assertTrue(shown().contains("Inventory full: item placed in queue."));
        assertTrue(state().getListingsSnapshot().isEmpty());
        h.logout(seller);
        assertEquals(5, count(h.login("Seller", 0), "minecraft:gold_ingot"));
    }

    @Test
    void emeraldCurrencyIsPaidWithdrawnAndNamed(@TempDir Path world) {
        start(world);
        // The console switches the currency to emerald, so the price of 3 is paid in emeralds and
        // the buyer's diamonds stay at 5.
        h.command(null, "/marketboard currency minecraft:emerald");
        list("minecraft:gold_ingot", 5, 3);
        give(buyer, 0, "minecraft:emerald", 5);
        give(buyer, 1, "minecraft:diamond", 5);
        assertEquals("Purchase completed.", buyFirstRow(buyer));
        assertTrue(shown().contains("Balance: 0 Emerald"));
        // 5 - 3 = 2 emeralds remain, the diamonds are untouched, and all 5 ingots arrive.
        assertEquals(List.of(2, 5, 5), List.of(count(buyer, "minecraft:emerald"), count(buyer, "minecraft:diamond"),
                count(buyer, "minecraft:gold_ingot")));
        open(seller, true);
        h.type(0, "3");
        // The withdraw button's label follows the configured currency.
        h.click("Withdraw emerald");
        assertTrue(shown().containsAll(List.of("Withdrawn: 3 emerald.", "emerald: 0")));
        assertEquals(3, count(seller, "minecraft:emerald"));
        // The client's cache outlives this world: hand it the default currency again.
        h.command(null, "/marketboard currency minecraft:diamond");
        h.deliver();
    }
}
