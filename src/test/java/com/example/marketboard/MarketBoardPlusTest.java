/*
 * Plays the Market Board + through its client screens: selling with a multi-currency price,
 * browsing and buying, balances and withdrawals, and the seller's own listings. Each test starts a
 * host with setUp, then uses the helpers to bind the client to a player, click and type on the
 * open screen, and step a tick so replies reach the client. Results are read from three places:
 * the status line in ClientMarketBoardPlusData, item counts in inventories, and
 * MarketBoardPlusState, whose balances and listings are read directly.
 */
package com.example.marketboard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.marketboard.client.net.ClientMarketBoardPlusData;
import com.example.marketboard.client.net.MarketBoardPlusClientNetworking;
import com.example.marketboard.hv.MarketBoardPlusState;
import com.example.marketboard.net.MBPlusNetTypes.PricePart;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.ClientGui;
import standin.Host;

/** Jobs 11-13: the Market Board + driven through its screens, and the price and balance rules. */
class MarketBoardPlusTest {
    private static final BlockPos POS = new BlockPos(0, 64, 0);
    /**
     * setUp resets the host, seller and buyer at the start of every test that calls it.
     */
    private Host h;
    private ServerPlayer seller;
    private ServerPlayer buyer;

    /** Diamond (default), emerald and gold allowed; a plus board placed; seller and buyer online. */
    private void setUp(Path world) {
        h = TestSupport.start(world, false);
        buyer = h.login("Buyer", 0);
        // The seller has permission level 4, so it can run the admin commands.
        seller = h.login("Seller", 4);
        h.command(seller, "/marketboardplus currency add minecraft:emerald");
        h.command(seller, "/marketboardplus currency add minecraft:gold_ingot");
        h.place(seller, TestSupport.item("marketboard:market_board_plus"), POS, Direction.NORTH);
        step();
    }

    private void step() {
        // A tick followed by delivery; each screen action needs one before its answer shows on the
        // client.
        h.tick();
        h.deliver();
    }

    private void open(ServerPlayer p, boolean manage) {
        // Binds the client to p, so screens and networking calls act as that player.
        h.bind(p);
        // Holding shift during use opens the manage screen; it is released right after so later
        // uses browse.
        p.setShiftKeyDown(manage);
        h.use(p, POS, InteractionHand.MAIN_HAND);
        p.setShiftKeyDown(false);
        step();
    }

    private boolean shows(String text) {
        return h.screenText().contains(text);
    }

    private String status() {
        return ClientMarketBoardPlusData.getLastStatus();
    }

    private long balance(String currency) {
        return MarketBoardPlusState.getAnyOverworld(h.server()).getBalance(seller.m_20148_(), currency);
    }

    private List<MarketBoardPlusState.ListingData> listings() {
        return MarketBoardPlusState.getAnyOverworld(h.server()).getListingsSnapshot();
    }

    /** Each listing's price as "diamond 2, emerald 5". */
    private List<String> prices() {
        return listings().stream().map(l -> String.join(", ", l.price().stream()
                .map(p -> p.currencyId().substring(10) + " " + p.amount()).toList())).toList();
    }

    private static PricePart p(String item, int amount) {
        return new PricePart("minecraft:" + item, amount);
    }

    /** Manage -> Sell -> hotbar slot -> Continue; quantity, diamonds in row 1, emeralds in row 2 -> Confirm. */
    private void sell(int slot, int qty, int diamonds, int emeralds) {
        open(seller, true);
        h.click("Sell");
        // Hotbar slot s sits at x 130 + 18 * s; field 0 is the quantity and field 1 the first
        // price row.
        h.clickAt(130 + 18 * slot, 147);
        h.click("Continue");
        h.type(0, "" + qty);
        h.type(1, "" + diamonds);
        // Clicking the second row's label moves it from Diamond to Emerald before field 2 is
        // typed.
        h.click("Currency 2: Diamond");
        h.type(2, "" + emeralds);
        h.click("Confirm");
        step();
    }

    /** Browse -> first row -> Buy (twice when asked, before the first answer arrives). */
    private void buy(ServerPlayer p, int clicks) {
        open(p, false);
        h.clickAt(200, 80);
        // Two clicks send two buy requests before the first answer arrives, which tests that a
        // listing sells only once.
        for (int i = 0; i < clicks; i++) h.click("Buy");
        step();
    }

    /** The seller lists 2 ender pearls at diamond 2 + emerald 5. */
    private void listPearls() {
        TestSupport.give(seller, 0, "minecraft:ender_pearl", 2);
        sell(0, 2, 2, 5);
    }

    private void fund(ServerPlayer p, int diamonds, int emeralds) {
        TestSupport.give(p, 0, "minecraft:diamond", diamonds);
        TestSupport.give(p, 1, "minecraft:emerald", emeralds);
    }

    @Test
    void job11SellBrowseBuy(@TempDir Path world) {
        setUp(world);
        listPearls();
        assertTrue(shows("Listing posted."));
        assertEquals(0, TestSupport.count(seller, "minecraft:ender_pearl"));

        fund(buyer, 2, 5);
        open(buyer, false);
        assertTrue(h.screenText().containsAll(List.of("Ender Pearl x2", "2", "5")));
        // The browse row renders the item first, then its currencies in the order emerald,
        // diamond.
        assertEquals(List.of("minecraft:ender_pearl", "minecraft:emerald", "minecraft:diamond"), ClientGui.render().items());
        buy(buyer, 1);
        assertEquals("Purchase completed.", status());
        assertEquals(2, TestSupport.count(buyer, "minecraft:ender_pearl"));
        assertEquals(0, TestSupport.count(buyer, "minecraft:diamond") + TestSupport.count(buyer, "minecraft:emerald"));
        // Payment goes to the seller's balance in the state, not to the seller's inventory.
        assertEquals(2, balance("minecraft:diamond"));
        assertEquals(5, balance("minecraft:emerald"));
    }

    @Test
    void sellAndBuyRefusals(@TempDir Path world) {
        setUp(world);
        TestSupport.give(seller, 0, "minecraft:ender_pearl", 2);
        // A price with both amounts at zero is refused as invalid.
        sell(0, 2, 0, 0);
        assertEquals("Invalid price.", status());
        TestSupport.give(seller, 1, "minecraft:emerald", 3);
        // Listing one emerald from slot 1 fails, and the three emeralds stay in place.
        sell(1, 1, 1, 0);
        assertEquals("Listing failed.", status());
        assertEquals(3, TestSupport.count(seller, "minecraft:emerald"));
        assertEquals(0, listings().size());

        listPearls();
        // The buyer is one emerald short of the 5 needed, so the buy is refused and nothing is
        // taken.
        fund(buyer, 2, 4);
        buy(buyer, 1);
        assertEquals("Not enough currency.", status());
        assertEquals(2, TestSupport.count(buyer, "minecraft:diamond"));
        // Self-buy stays off unless a command enables it.
        buy(seller, 1);
        assertEquals("Self-buy disabled.", status());
        fund(buyer, 2, 5);
        // Slots 0 and 1 hold the payment and slots 2 to 35 hold full dirt stacks, leaving no room
        // for the pearls.
        for (int i = 2; i < 36; i++) TestSupport.give(buyer, i, "minecraft:dirt", 64);
        buy(buyer, 1);
        assertEquals("Inventory/hotbar full.", status());
        // A count of 0 empties slot 2, so the next buy has room.
        TestSupport.give(buyer, 2, "minecraft:dirt", 0);
        // The first click buys and the second finds the listing gone; the final counts show that
        // only one payment was taken.
        buy(buyer, 2);
        assertEquals("Listing not found (already sold).", status());
        assertEquals(2, TestSupport.count(buyer, "minecraft:ender_pearl"));
        assertEquals(0, TestSupport.count(buyer, "minecraft:diamond") + TestSupport.count(buyer, "minecraft:emerald"));
    }

    @Test
    void job12BalancesAndWithdraw(@TempDir Path world) {
        setUp(world);
        listPearls();
        fund(buyer, 2, 5);
        buy(buyer, 1);
        open(seller, true);
        assertTrue(h.screenText().containsAll(List.of("2", "5")));
        // Balance slots are 18 wide, starting at x 80 and y 88; adding 18 + 9 targets the centre
        // of the second slot, the emerald.
        h.clickAt(80 + 18 + 9, 88 + 9);
        h.type(0, "5");
        h.click("Withdraw");
        step();
        assertEquals("Withdrawn: 5 Emerald.", status());
        assertEquals(5, TestSupport.count(seller, "minecraft:emerald"));
        // The first slot is the diamond balance of 2; asking for 3 fails and leaves it at 2.
        h.clickAt(80 + 9, 88 + 9);
        h.type(0, "3");
        h.click("Withdraw");
        step();
        assertTrue(status().startsWith("Withdrawal failed"));
        assertEquals(0, TestSupport.count(seller, "minecraft:diamond"));
        assertEquals(2, balance("minecraft:diamond"));
    }

    @Test
    void job13MyListings(@TempDir Path world) {
        setUp(world);
        TestSupport.give(seller, 0, "minecraft:dirt", 10);
        sell(0, 4, 2, 5);
        // Remove Listing opens the seller's listings, and the click selects the first one.
        h.click("Remove Listing");
        step();
        h.clickAt(150, 75);
        h.click("Price");
        assertTrue(h.screenText().containsAll(List.of("Currency 1: Diamond", "2", "Currency 2: Emerald", "5")));
        // The row label cycles Diamond, Emerald, Gold, so two clicks set row 1 to gold.
        h.click("Currency 1: Diamond");
        h.click("Currency 1: Emerald");
        h.type(0, "1");
        // Row 2 set to 0 is dropped, leaving gold 1 as the whole price.
        h.type(1, "0");
        h.click("Confirm");
        step();
        assertEquals("Price updated.", status());
        assertEquals(List.of("gold_ingot 1"), prices());

        h.bind(buyer);
        // Calls made as the buyer against the seller's listing are refused and leave the price
        // unchanged.
        MarketBoardPlusClientNetworking.reprice(listings().get(0).id(), List.of(p("diamond", 1)));
        step();
        assertEquals("Unable to edit this listing.", status());
        MarketBoardPlusClientNetworking.remove(listings().get(0).id());
        step();
        assertEquals("Unable to remove this listing.", status());
        assertEquals(List.of("gold_ingot 1"), prices());

        open(seller, true);
        h.click("Remove Listing");
        step();
        h.clickAt(150, 75);
        h.click("Withdraw");
        step();
        assertEquals("Listing removed: item returned.", status());
        // Withdrawing the listing returns its 4 dirt, bringing the seller back to 10.
        assertEquals(10, TestSupport.count(seller, "minecraft:dirt"));
        assertEquals(0, listings().size());
    }

    @Test
    void priceNormalisationOnSellAndOnLoad(@TempDir Path world) {
        setUp(world);
        h.command(seller, "/marketboardplus currency add minecraft:iron_ingot");
        TestSupport.give(seller, 0, "minecraft:dirt", 4);
        // Direct sell calls skip the screen. Apple is not allowed and is dropped, and the two
        // diamond parts end as a single diamond part capped at 9999.
        MarketBoardPlusClientNetworking.sell(0, 1, List.of(p("diamond", 12000), p("diamond", 5), p("apple", 1), p("emerald", 3)));
        // Of four allowed parts, only the first three are kept.
        MarketBoardPlusClientNetworking.sell(0, 1, List.of(p("emerald", 1), p("gold_ingot", 2), p("iron_ingot", 3), p("diamond", 4)));
        MarketBoardPlusClientNetworking.sell(0, 1, List.of(p("emerald", 7)));
        // A price made only of a disallowed currency is left empty and refused, which gives the
        // last status.
        MarketBoardPlusClientNetworking.sell(0, 1, List.of(p("apple", 1)));
        step();
        assertEquals("Listing failed.", status());
        // The three listings took one dirt each, so 4 - 3 = 1.
        assertEquals(1, TestSupport.count(seller, "minecraft:dirt"));
        assertEquals(List.of("diamond 9999, emerald 3", "emerald 1, gold_ingot 2, iron_ingot 3", "emerald 7"), prices());

        // Removing emerald and then restarting on the same world filters the saved prices on load:
        // the emerald parts go, and the listing priced only in emerald is gone.
        h.command(seller, "/marketboardplus currency remove minecraft:emerald");
        h.stop();
        h = TestSupport.start(world, false);
        assertEquals(List.of("diamond 9999", "gold_ingot 2, iron_ingot 3"), prices());
        seller = h.login("Seller", 4);
        // The seller still holds the same one dirt after logging in again.
        assertEquals(1, TestSupport.count(seller, "minecraft:dirt"));
    }

    /** The allowed list shrinks under an open Sell (+) or Change Price (+) screen: a row past its end falls back to the first currency. */
    @Test
    void priceRowsFollowAShrunkCurrencyList(@TempDir Path world) {
        setUp(world);
        TestSupport.give(seller, 0, "minecraft:dirt", 4);
        open(seller, true);
        h.click("Sell");
        h.clickAt(130, 147);
        h.click("Continue");
        h.click("Currency 1: Diamond");
        // Row 1 now shows gold, the third of the three allowed currencies.
        h.click("Currency 1: Emerald");
        // Removing gold leaves two currencies, so row 1's choice is past the end and falls back to
        // diamond.
        h.command(seller, "/marketboardplus currency remove minecraft:gold_ingot");
        step();
        assertTrue(shows("Currency 1: Diamond"));
        h.click("Confirm");
        step();
        // No amount was typed, so the row's default amount gives diamond 1.
        assertEquals(List.of("diamond 1"), prices());

        h.command(seller, "/marketboardplus currency add minecraft:gold_ingot");
        h.click("Remove Listing");
        step();
        h.clickAt(150, 75);
        h.click("Price");
        h.click("Currency 1: Diamond");
        h.click("Currency 1: Emerald");
        h.type(0, "3");
        // Gold is removed while the Change Price screen is open at gold 3; the confirmed price
        // keeps the amount and falls back to diamond.
        h.command(seller, "/marketboardplus currency remove minecraft:gold_ingot");
        step();
        h.click("Confirm");
        step();
        assertEquals("Price updated.", status());
        assertEquals(List.of("diamond 3"), prices());
    }

    @Test
    void balancesShowAllowedCurrenciesThenOthersAboveZero(@TempDir Path world) {
        setUp(world);
        listPearls();
        fund(buyer, 2, 5);
        buy(buyer, 1);
        // Emerald is removed while the seller still holds an emerald balance of 5.
        h.command(seller, "/marketboardplus currency remove minecraft:emerald");
        open(seller, true);
        // Allowed currencies come first, in list order, followed by other currencies with a
        // balance above zero.
        assertEquals(List.of("minecraft:diamond", "minecraft:gold_ingot", "minecraft:emerald"), ClientGui.render().items());
        // The third slot, at x 80 + 2 * 18 + 9, is the emerald balance.
        h.clickAt(80 + 2 * 18 + 9, 88 + 9);
        h.type(0, "5");
        h.click("Withdraw");
        step();
        assertEquals(5, TestSupport.count(seller, "minecraft:emerald"));
        // Once its balance is withdrawn to 0, emerald is no longer shown.
        assertEquals(List.of("minecraft:diamond", "minecraft:gold_ingot"), ClientGui.render().items());
    }
}
