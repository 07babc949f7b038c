/*
 * Runs the plus board's currency, selfbuy, limit and sound commands as an op while a second player
 * is online. It then checks the allowed list the client received, the saved state and the op's
 * messages. Commands sent with a null source tell the op nothing, so only the op's own commands
 * appear in told.
 */
package com.example.marketboard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.marketboard.client.net.ClientMarketBoardPlusData;
import com.example.marketboard.hv.MarketBoardPlusState;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;

/** Job 17: an admin types /marketboardplus currency list|add|remove|clear, selfbuy, sales limit_per_player and sound. */
class MarketBoardPlusCommandsTest {

    @Test
    void adminChangesPlusSettings(@TempDir Path world) {
        Host h = TestSupport.start(world, false);
        ServerPlayer op = h.login("Op", 2);
        h.login("Bob", 0);
        h.deliver();
        h.command(op, "/marketboardplus currency add minecraft:emerald");
        h.command(op, "/marketboardplus currency list");
        // Gold is not in the list, so the remove only reports it as missing.
        h.command(op, "/marketboardplus currency remove minecraft:gold_ingot");
        h.deliver();
        assertEquals(List.of("minecraft:diamond", "minecraft:emerald"), ClientMarketBoardPlusData.getAllowedCurrencies());
        // Clearing leaves diamond, the default, as the only currency.
        h.command(op, "/marketboardplus currency clear");
        h.deliver();
        assertEquals(List.of("minecraft:diamond"), ClientMarketBoardPlusData.getAllowedCurrencies());
        // Fifteen adds after the clear bring the list to 16 with diamond; arrow would be the 17th
        // and is refused.
        for (String id : List.of("emerald", "gold_ingot", "iron_ingot", "dirt", "stone", "cobblestone", "oak_planks",
                "stick", "coal", "redstone", "lapis_lazuli", "copper_ingot", "netherite_ingot", "apple", "bread")) {
            h.command(null, "/marketboardplus currency add minecraft:" + id);
        }
        assertEquals(0, h.command(op, "/marketboardplus currency add minecraft:arrow"));
        h.command(op, "/marketboardplus selfbuy true");
        h.command(op, "/marketboardplus sales limit_per_player 2");
        // The value 81 is refused, and its reply, the eighth message, is not checked; the sound
        // reply follows as the ninth.
        assertEquals(0, h.command(op, "/marketboardplus sales limit_per_player 81"));
        h.command(op, "/marketboardplus sound false");
        h.deliver();
        assertEquals(16, ClientMarketBoardPlusData.getAllowedCurrencies().size());
        assertFalse(ClientMarketBoardPlusData.isBlockSoundEnabled());
        MarketBoardPlusState st = MarketBoardPlusState.getAnyOverworld(h.server());
        assertTrue(st.isSelfBuyAllowed());
        assertEquals(2, st.getMaxListingsPerPlayer());

        List<String> told = h.told(op);
        assertEquals(List.of("[MarketBoard+] currency added: minecraft:emerald",
                "[MarketBoard+] allowed currencies (2) : minecraft:diamond, minecraft:emerald",
                "Not present: minecraft:gold_ingot", "[MarketBoard+] currencies cleared", "Limit reached (max 16).",
                "[MarketBoard+] selfbuy = true", "[MarketBoard+] sales.limit_per_player = 2"), told.subList(0, 7));
        assertEquals("[MarketBoard+] sound = false", told.get(8));
    }
}
