/*
 * Runs every admin command of both markets as a player who lacks the rights, and expects each one
 * to be refused with the same reply while every setting keeps its default. Then, on a dedicated
 * server, three other callers change the base listing cap in turn, one of them with no player at
 * all. Finally, on the second world, started with false instead of true, a login given 0 changes
 * the Plus cap.
 */
package com.example.marketboard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.marketboard.hv.MarketBoardPlusState;
import com.example.marketboard.hv.MarketBoardState;

import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;

/** Job 18: who may type the admin commands. */
class AdminPermissionTest {

    @Test
    void onlyOwnerOp2OpListOrConsoleAreAdmins(@TempDir Path world) {
        Host h = TestSupport.start(world.resolve("dedicated"), true);
        ServerPlayer nobody = h.login("Nobody", 0);
        List<String> lines = List.of("marketboard selfbuy true", "marketboard sales limit_per_player 2",
                "marketboard currency minecraft:emerald", "marketboard sound false",
                "marketboardplus selfbuy true", "marketboardplus sales limit_per_player 2",
                "marketboardplus currency list", "marketboardplus currency add minecraft:emerald",
                "marketboardplus currency remove minecraft:diamond", "marketboardplus currency clear",
                "marketboardplus sound false");
        // Each line must return 0. The line itself is the assertion message, so a failure names
        // the command that got through.
        for (String line : lines) assertEquals(0, h.command(nobody, line), line);
        // The told list must hold exactly one refusal per command, so an extra or a missing reply
        // also fails.
        assertEquals(Collections.nCopies(lines.size(), "Permission required (OP2+)."), h.told(nobody));
        MarketBoardState base = MarketBoardState.getAnyOverworld(h.server());
        MarketBoardPlusState plus = MarketBoardPlusState.getAnyOverworld(h.server());
        // These are the default values, so none of the refused commands changed state, including
        // the currency add, remove and clear lines.
        assertEquals("minecraft:diamond", base.getCurrencyItemIdString());
        assertEquals(20, base.getMaxListingsPerPlayer());
        assertTrue(base.isBlockSoundEnabled());
        assertEquals(List.of("minecraft:diamond"), plus.getAllowedCurrenciesList());
        assertTrue(plus.isBlockSoundEnabled());

        assertEquals(1, h.command(h.login("OpListed", 1), "marketboard sales limit_per_player 3"));
        assertEquals(1, h.command(h.login("Op2", 2), "marketboard sales limit_per_player 4"));
        // A null player runs the command with no player attached. The three accepted calls run in
        // order, so the cap ends at the last value, 5.
        assertEquals(1, h.command(null, "marketboard sales limit_per_player 5"));
        assertEquals(5, base.getMaxListingsPerPlayer());
        h.stop();

        h = TestSupport.start(world.resolve("single"), false);
        // The same 0 that was refused on the dedicated world is accepted here.
        assertEquals(1, h.command(h.login("Owner", 0), "marketboardplus sales limit_per_player 6"));
        assertEquals(6, MarketBoardPlusState.getAnyOverworld(h.server()).getMaxListingsPerPlayer());
    }
}
