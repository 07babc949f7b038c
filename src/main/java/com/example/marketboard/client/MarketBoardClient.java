/*
 * Client-only entry point for the board. init hooks a client-setup listener on the mod event bus
 * and registers a ClientEvents instance on the Forge event bus. Setup gives every board block a
 * render layer. After that, each client tick calls the packet-handler tick first and then the
 * looping-sound tick.
 */
package com.example.marketboard.client;

import com.example.marketboard.block.ModBlocks;
import com.example.marketboard.client.sound.MarketBoardLoopSoundManager;
import com.example.marketboard.net.ClientPacketHandlers;

import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

public final class MarketBoardClient {
    private MarketBoardClient() {}

    public static void init() {
        FMLJavaModLoadingContext.get().getModEventBus().addListener(MarketBoardClient::onClientSetup);
        MinecraftForge.EVENT_BUS.register(new ClientEvents());
    }

    private static void onClientSetup(FMLClientSetupEvent event) {
        // Setup events may run off the main client thread, so the render-layer changes are
        // deferred to it through enqueueWork.
        event.enqueueWork(() -> {
            for (Block b : ModBlocks.allBoardsAny()) {
                ItemBlockRenderTypes.setRenderLayer(b, RenderType.m_110463_()); // cutout
            }
        });
    }

    /**
     * Client tick hooks (looping sounds + any other client-only tick logic)
     */
    private static final class ClientEvents {
        @SubscribeEvent
        public void onClientTick(TickEvent.ClientTickEvent event) {
            // Tick events fire in both START and END phases. Without this filter both tick hooks
            // would run twice per client tick.
            if (event.phase != TickEvent.Phase.END) return;
            ClientPacketHandlers.clientTick();
            MarketBoardLoopSoundManager.clientTick();
        }
    }
}
