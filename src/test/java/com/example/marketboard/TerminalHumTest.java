/*
 * Places a base and a plus controller 100 blocks apart, moves the player around them and toggles
 * each market's sound command. After each step it checks which looping sounds the client sound
 * manager is playing. Positions come from MarketBoardLoopSound, so each expected list names the
 * controllers that should hum.
 */
package com.example.marketboard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.marketboard.client.sound.MarketBoardLoopSound;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;

/** Job 19: a looping hum at each controller within 10 blocks while that market's sound is on. */
class TerminalHumTest {

    /**
     * Delivers pending packets before ticking. A sound that doesn't loop maps to null, so any
     * stray one-off sound makes the list differ.
     */
    private static List<BlockPos> hum(Host host, int ticks) {
        host.deliver();
        for (int i = 0; i < ticks; i++) host.tick();
        return Minecraft.m_91087_().m_91106_().playing().stream()
                .map(s -> s.isLooping() ? ((MarketBoardLoopSound) s).pos() : null).toList();
    }

    @Test
    void humPlaysNearControllersAndStops(@TempDir Path world) {
        Host host = TestSupport.start(world, false);
        // Sound is switched off before anyone logs in, so the login itself must carry that setting
        // to the client.
        host.command(null, "/marketboard sound false");
        ServerPlayer p = host.login("Op", 4);
        BlockPos base = new BlockPos(0, 64, 0), plus = new BlockPos(100, 64, 0);
        assertTrue(host.place(p, TestSupport.item("marketboard:market_board"), base, Direction.NORTH));
        assertTrue(host.place(p, TestSupport.item("marketboard:market_board_plus"), plus, Direction.NORTH));
        // The player stands 10 blocks from the base board, still inside the range.
        p.setPos(new BlockPos(0, 64, 10));
        assertEquals(List.of(), hum(host, 10), "base config handed on at login");

        host.command(p, "/marketboard sound true");
        assertEquals(List.of(base), hum(host, 10));
        // After 35 more ticks there is still exactly one entry, so the loop hasn't been
        // duplicated.
        assertEquals(List.of(base), hum(host, 35));
        // At 11 blocks the player is out of range.
        p.setPos(new BlockPos(0, 64, 11));
        assertEquals(List.of(), hum(host, 10));
        // From (3,64,4) the distance is 5 (a 3-4-5 triangle), so the player is back in range.
        p.setPos(new BlockPos(3, 64, 4));
        assertEquals(List.of(base), hum(host, 10));
        host.command(p, "/marketboard sound false");
        assertEquals(List.of(), hum(host, 1));
        host.command(p, "/marketboard sound true");
        assertEquals(List.of(base), hum(host, 10));
        // Breaking the controller stops its hum within one tick.
        assertTrue(host.breakBlock(p, base));
        assertEquals(List.of(), hum(host, 1));

        // The player is 6 blocks above the plus board, and the base board is gone, so only the
        // plus hum is expected.
        p.setPos(new BlockPos(100, 70, 0));
        assertEquals(List.of(plus), hum(host, 10));
        // The plus market has its own sound command, separate from the base one.
        host.command(p, "/marketboardplus sound false");
        assertEquals(List.of(), hum(host, 1));
    }
}
