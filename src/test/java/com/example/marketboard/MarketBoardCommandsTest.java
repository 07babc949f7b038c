/*
 * Drives the base board's admin commands through a Host, then checks their effects in play: the
 * listing limit, self-buy, and the currency and sound settings pushed to the client. h.command
 * returns 1 on success and 0 on a refused value, and h.told collects what each player was told, in
 * order.
 */
package com.example.marketboard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.marketboard.client.net.ClientMarketBoardData;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;

/** Job 16: an admin types /marketboard selfbuy, sales limit_per_player, currency and sound. */
class MarketBoardCommandsTest {

    @Test
    void adminChangesBaseSettings(@TempDir Path world) {
        Host h = TestSupport.start(world, false);
        ServerPlayer op = h.login("Op", 2);
        BlockPos pos = new BlockPos(0, 64, 0);
        h.place(op, TestSupport.item("marketboard:market_board"), pos, Direction.NORTH);
        assertEquals(1, h.command(op, "/marketboard selfbuy true"));
        assertEquals(1, h.command(op, "/marketboard sales limit_per_player 2"));
        // The value 81 is out of range, returns 0 and leaves the limit at 2.
        assertEquals(0, h.command(op, "/marketboard sales limit_per_player 81"));
        assertEquals(List.of("[MarketBoard] selfbuy = true", "[MarketBoard] sales.limit_per_player = 2"), h.told(op).subList(0, 2));

        // three listings of one dirt each: the third is refused
        TestSupport.give(op, 0, "minecraft:dirt", 3);
        TestSupport.give(op, 1, "minecraft:diamond", 5);
        // Shift-use opens the selling side; each pass posts one dirt, so the third pass hits the
        // limit of 2.
        op.setShiftKeyDown(true);
        for (int i = 0; i < 3; i++) {
            h.use(op, pos, InteractionHand.MAIN_HAND);
            h.deliver();
            h.click("Sell");
            h.clickAt(138, 150);
            h.click("Pick");
            h.click("Post Listing");
            h.deliver();
        }
        assertTrue(h.screenText().contains("Listing limit reached."), h.screenText().toString());
        // The two posted listings took two of the three dirt.
        assertEquals(1, TestSupport.count(op, "minecraft:dirt"));

        // self-buy allowed: the seller buys its own listing
        op.setShiftKeyDown(false);
        h.use(op, pos, InteractionHand.MAIN_HAND);
        h.deliver();
        // Without shift, use opens the browse screen, and the click picks the first row.
        h.clickAt(200, 80);
        h.click("Buy");
        h.deliver();
        assertEquals(2, TestSupport.count(op, "minecraft:dirt"));
        // Buying its own listing returns one dirt and costs one diamond, from 5 down to 4.
        assertEquals(4, TestSupport.count(op, "minecraft:diamond"));

        // currency and sound reach another online client; an unknown item changes nothing
        h.login("Bob", 0);
        h.deliver();
        // A null source runs the command as the console.
        assertEquals(1, h.command(null, "/marketboard currency minecraft:emerald"));
        assertEquals(0, h.command(op, "/marketboard currency minecraft:nothing"));
        assertEquals(1, h.command(op, "/marketboard sound false"));
        h.deliver();
        assertEquals("minecraft:emerald", ClientMarketBoardData.getCurrencyItemId());
        assertFalse(ClientMarketBoardData.isBlockSoundEnabled());
        List<String> told = h.told(op);
        assertEquals(List.of("Invalid item: minecraft:nothing", "[MarketBoard] sound = false"), told.subList(told.size() - 2, told.size()));

        // Completion for the partial id offers only emerald.
        assertEquals("[minecraft:emerald]", h.server().getCommands()
                .getCompletionSuggestions("marketboard currency minecraft:em", op.m_20203_()).join().toString());
    }
}
