/*
 * Sets up a sound event register under the "marketboard" namespace and adds one entry to it. The
 * register must be attached to the mod event bus, or the entry is never created.
 */
package com.example.marketboard.sound;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModSounds {
    private ModSounds() {}

    public static final DeferredRegister<SoundEvent> SOUND_EVENTS =
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "marketboard");

    /**
     * The value is only available after registration has run, so calling get() any earlier fails.
     */
    public static final RegistryObject<SoundEvent> MARKET_BOARD_LOOP =
            SOUND_EVENTS.register("market_board_loop",
                    () -> SoundEvent.m_262824_(
                            new ResourceLocation("marketboard", "market_board_loop")
                    ));
}
