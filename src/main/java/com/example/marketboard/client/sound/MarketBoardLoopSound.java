/*
 * A sound instance bound to one block that plays ModSounds.MARKET_BOARD_LOOP in the block
 * category. MarketBoardLoopSoundManager creates one for each qualifying terminal, starts it and
 * later stops it from outside, because the per-tick hook below does nothing.
 */
package com.example.marketboard.client.sound;

import com.example.marketboard.sound.ModSounds;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public final class MarketBoardLoopSound extends AbstractTickableSoundInstance {

    private final BlockPos pos;

    public MarketBoardLoopSound(BlockPos pos) {
        super(ModSounds.MARKET_BOARD_LOOP.get(), SoundSource.BLOCKS, RandomSource.m_216327_());
        this.pos = pos.m_7949_();

        this.f_119578_ = true;
        this.f_119579_ = 0;

        this.f_119573_ = 1.0f;
        this.f_119574_ = 1.0f;

        // Adding 0.5 to each block coordinate puts the sound at the block centre, so a coordinate
        // of -3 becomes -2.5.
        this.f_119575_ = pos.m_123341_() + 0.5D;
        this.f_119576_ = pos.m_123342_() + 0.5D;
        this.f_119577_ = pos.m_123343_() + 0.5D;
    }

    public BlockPos pos() {
        return pos;
    }

    @Override
    public void m_7788_() {
        // no-op ; on arrête via SoundManager#stop
    }
}
