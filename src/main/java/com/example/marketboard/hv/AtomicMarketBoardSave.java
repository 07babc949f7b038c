package com.example.marketboard.hv;

import com.example.marketboard.MarketBoardMod;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Writes a market state to a temporary file beside the target, then moves it over the target in
 * one step, so a crash mid-write never leaves a half-written state file.
 */
public final class AtomicMarketBoardSave {
    private AtomicMarketBoardSave() {}

    /**
     * The state goes under "data", the layout computeIfAbsent reads back. The dirty flag is
     * cleared only after the move succeeds; on failure it stays set, so the next flush retries.
     */
    public static void save(SavedData state, File file) {
        try {
            File dir = file.getAbsoluteFile().getParentFile();
            Files.createDirectories(dir.toPath());
            File tmp = new File(dir, file.getName() + ".tmp");

            CompoundTag root = new CompoundTag();
            root.m_128365_("data", state.m_7176_(new CompoundTag()));
            NbtIo.m_128944_(root, tmp);

            Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
            state.setDirty(false);
        } catch (Exception e) {
            MarketBoardMod.LOGGER.error("Could not save market state to {}", file, e);
        }
    }
}
