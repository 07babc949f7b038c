/*
 * Keeps one MarketBoardLoopSound running for each HV terminal block near the local player, as long
 * as that terminal kind's sound flag is on. Each clientTick call counts itself. Every tenth call
 * scans the box around the player and starts a sound for each qualifying terminal not yet in
 * ACTIVE. Every call that gets past the checks ends with cleanupInvalid, which drops sounds that
 * no longer qualify. ACTIVE is shared static state and records the sounds this class has started,
 * and stopAll empties it when both flags are off or the world or player is missing.
 */
package com.example.marketboard.client.sound;

import com.example.marketboard.block.ModBlocks;
import com.example.marketboard.client.net.ClientMarketBoardData;
import com.example.marketboard.client.net.ClientMarketBoardPlusData;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public final class MarketBoardLoopSoundManager {

    private static final int RANGE = 10;
    private static final int RANGE_SQ = RANGE * RANGE;

    private static final int SCAN_PERIOD_TICKS = 10;

    /**
     * Only calls that pass the flag and null checks advance this counter, and stopAll does not
     * reset it.
     */
    private static int tickCounter = 0;

    /**
     * A position is a key here while its sound has been handed to the sound manager and not yet
     * stopped by this class.
     */
    private static final Map<BlockPos, MarketBoardLoopSound> ACTIVE = new HashMap<>();

    private MarketBoardLoopSoundManager() {}

    public static void clientTick() {
        Minecraft mc = Minecraft.m_91087_();

        boolean baseEnabled = ClientMarketBoardData.isBlockSoundEnabled();
        boolean plusEnabled = ClientMarketBoardPlusData.isBlockSoundEnabled();

        // With both flags off, everything stops at once instead of waiting for the next scan call.
        if (!baseEnabled && !plusEnabled) {
            stopAll(mc);
            return;
        }

        if (mc == null || mc.f_91073_ == null || mc.f_91074_ == null) {
            stopAll(mc);
            return;
        }

        tickCounter++;
        // Counter values 1 to 9 only clean up. At 10, 20 and 30 the full scan runs, and it also
        // cleans up at its end.
        if (tickCounter % SCAN_PERIOD_TICKS != 0) {
            cleanupInvalid(mc);
            return;
        }

        BlockPos playerPos = mc.f_91074_.m_20183_();

        // Walks the box whose corners are the player's block shifted by -RANGE and +RANGE on each
        // axis.
        for (BlockPos pos : BlockPos.m_121940_(
                playerPos.m_7918_(-RANGE, -RANGE, -RANGE),
                playerPos.m_7918_(RANGE, RANGE, RANGE)
        )) {
            BlockState state = mc.f_91073_.m_8055_(pos);

            boolean isBase = state.m_60713_(ModBlocks.HV_TERMINAL.get());
            boolean isPlus = state.m_60713_(ModBlocks.HV_TERMINAL_PLUS.get());

            boolean shouldPlay = (isBase && baseEnabled) || (isPlus && plusEnabled);
            if (!shouldPlay) continue;

            // The box corners lie well beyond RANGE diagonally, so this sphere test trims the box.
            // A terminal offset by 8 on two axes is sqrt(128), about 11.3 blocks away, and is
            // skipped.
            if (!isWithinRangeSq(playerPos, pos, RANGE_SQ)) continue;

            // Skipping known positions stops a second loop from stacking on a block that already
            // plays one.
            if (ACTIVE.containsKey(pos)) continue;

            MarketBoardLoopSound s = new MarketBoardLoopSound(pos);
            // The key is stored in its m_7949_ form rather than as the loop variable itself, the
            // same form the sound keeps in its pos field.
            ACTIVE.put(pos.m_7949_(), s);
            mc.m_91106_().m_120367_(s);
        }

        cleanupInvalid(mc);
    }

    /**
     * Stops and removes each sound whose block is no longer a terminal of an enabled kind or now
     * lies beyond RANGE. Removal goes through the iterator, so the map can change while it is
     * being walked.
     */
    private static void cleanupInvalid(Minecraft mc) {
        if (mc == null || mc.f_91073_ == null || mc.f_91074_ == null) return;

        boolean baseEnabled = ClientMarketBoardData.isBlockSoundEnabled();
        boolean plusEnabled = ClientMarketBoardPlusData.isBlockSoundEnabled();

        BlockPos playerPos = mc.f_91074_.m_20183_();

        var it = ACTIVE.entrySet().iterator();
        while (it.hasNext()) {
            var e = it.next();
            BlockPos pos = e.getKey();
            MarketBoardLoopSound snd = e.getValue();

            BlockState state = mc.f_91073_.m_8055_(pos);

            boolean stillTerminal =
                    (state.m_60713_(ModBlocks.HV_TERMINAL.get()) && baseEnabled) ||
                            (state.m_60713_(ModBlocks.HV_TERMINAL_PLUS.get()) && plusEnabled);

            boolean stillInRange = stillTerminal && isWithinRangeSq(playerPos, pos, RANGE_SQ);

            if (!stillInRange) {
                mc.m_91106_().m_120399_(snd);
                it.remove();
            }
        }
    }

    /**
     * Sounds are stopped only when mc exists, but the map is cleared either way.
     */
    private static void stopAll(Minecraft mc) {
        if (mc != null) {
            for (MarketBoardLoopSound s : ACTIVE.values()) {
                mc.m_91106_().m_120399_(s);
            }
        }
        ACTIVE.clear();
    }

    /**
     * Compares block centres, and the +0.5 terms cancel. Offsets of (6, 6, 6) give 108, which is
     * more than 100, so the block is out of range.
     */
    private static boolean isWithinRangeSq(BlockPos a, BlockPos b, int rangeSq) {
        double dx = (a.m_123341_() + 0.5) - (b.m_123341_() + 0.5);
        double dy = (a.m_123342_() + 0.5) - (b.m_123342_() + 0.5);
        double dz = (a.m_123343_() + 0.5) - (b.m_123343_() + 0.5);
        return (dx * dx + dy * dy + dz * dz) <= rangeSq;
    }
}
