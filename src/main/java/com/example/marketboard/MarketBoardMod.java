/*
 * Wires the market board mod into Forge: the constructor registers blocks, items, sounds and setup
 * listeners, then subscribes this instance to the game event bus. Server ticks and server stop
 * drive saving: about every five seconds, and once more on stop, each of the two market states
 * that reports changes is written to its own file under the world's data folder. Player login
 * delivers waiting items and sends both configs. Breaking a board block is limited by permission
 * checks, and right-clicking one opens either the base screen or the plus screen.
 */
package com.example.marketboard;

import com.example.marketboard.block.ModBlocks;
import com.example.marketboard.client.MarketBoardClient;
import com.example.marketboard.command.MarketBoardCommands;
import com.example.marketboard.command.MarketBoardPlusCommands;
import com.example.marketboard.hv.MarketBoardPlusState;
import com.example.marketboard.hv.MarketBoardState;
import com.example.marketboard.hv.MarketBoardUtil;
import com.example.marketboard.net.MarketBoardPlusNetworking;
import com.example.marketboard.net.Networking;
import com.example.marketboard.sound.ModSounds;

import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod(MarketBoardMod.MODID)
public class MarketBoardMod {
    public static final String MODID = "marketboard";
    public static final Logger LOGGER = LoggerFactory.getLogger("MarketBoard");

    /**
     * Minimum gap between periodic flushes. lastFlushNanos holds the time of the last flush and,
     * being static, is shared by every tick. It starts at class load and is reset when the server
     * starts.
     */
    private static final long FLUSH_INTERVAL_NANOS = TimeUnit.SECONDS.toNanos(5);
    private static long lastFlushNanos = System.nanoTime();

    public MarketBoardMod() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        ModBlocks.BLOCKS.register(modBus);
        ModBlocks.ITEMS.register(modBus);

        ModSounds.SOUND_EVENTS.register(modBus);

        modBus.addListener(this::commonSetup);
        modBus.addListener(ModBlocks::buildCreativeTab);

        // The @SubscribeEvent handlers below are instance methods, so this object, not the class,
        // is registered on the Forge bus.
        MinecraftForge.EVENT_BUS.register(this);

        // Client-only setup goes through DistExecutor, so MarketBoardClient is only touched when
        // running on the client distribution.
        DistExecutor.safeRunWhenOn(Dist.CLIENT, () -> MarketBoardClient::init);
    }

    private void commonSetup(final FMLCommonSetupEvent event) {
        // enqueueWork runs both channel setups on the main thread, one after the other, instead of
        // inside parallel mod setup.
        event.enqueueWork(() -> {
            Networking.init();
            // register ML+ channel too
            MarketBoardPlusNetworking.init();
        });
    }

    @SubscribeEvent
    public void onServerStarted(ServerStartedEvent event) {
        // Restarting the timer here places the first periodic flush at least five seconds after
        // the server starts, whenever the class happened to load.
        lastFlushNanos = System.nanoTime();
    }

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // The tick event fires in two phases; only the end phase counts.
        if (event.phase != TickEvent.Phase.END) return;

        long now = System.nanoTime();
        // The difference of two nanoTime readings is compared, not the raw values. Example: with
        // the last flush at 0 s, a tick at 4.9 s gives 4.9 < 5 and returns. A tick at 5.0 s
        // flushes and resets the timer, even if nothing needed writing.
        if (now - lastFlushNanos < FLUSH_INTERVAL_NANOS) return;

        flushDirtyMarkets(event.getServer());
        lastFlushNanos = now;
    }

    @SubscribeEvent
    public void onServerStopping(ServerStoppingEvent event) {
        // Final flush on shutdown that ignores the five-second gap, so changes made since the last
        // periodic flush are still written.
        flushDirtyMarkets(event.getServer());
    }

    private static void flushDirtyMarkets(MinecraftServer server) {
        // Nothing is written while server.m_129783_() returns null.
        if (server.m_129783_() == null) return;

        MarketBoardState board = MarketBoardState.getAnyOverworld(server);
        MarketBoardPlusState plus = MarketBoardPlusState.getAnyOverworld(server);

        // When neither state reports m_77764_, the method returns before touching the file system.
        if (!board.m_77764_() && !plus.m_77764_()) return;

        // SavedData is written to a File, so write into the world data folder
        Path dataDir = server.m_129843_(LevelResource.f_78182_).resolve("data");

        // Each state is written only when its own m_77764_ is true, and to a separate file. An
        // unchanged base state is therefore not rewritten when only the plus state changed.
        if (board.m_77764_()) {
            board.m_77757_(dataDir.resolve("marketboard_state.dat").toFile());
        }
        if (plus.m_77764_()) {
            plus.m_77757_(dataDir.resolve("marketboard_plus_state.dat").toFile());
        }
    }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        MarketBoardCommands.register(event.getDispatcher());
        MarketBoardPlusCommands.register(event.getDispatcher());
    }

    @SubscribeEvent
    public void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;

        // Base: deliver pending items on login
        MarketBoardUtil.deliverPendingOnLogin(sp);

        // ML+: seed default from base if needed, prune expired listings, deliver pending items
        MinecraftServer server = sp.f_8924_;
        // If the player's server reference is null, only the base delivery above runs: no plus
        // work happens and no config is sent.
        if (server != null) {
            MarketBoardPlusState st = MarketBoardPlusState.getAnyOverworld(server);
            // Seeding comes first, so the prune and delivery below run on the seeded state.
            st.seedDefaultFromBaseIfDefaultOnly(server);

            // One millisecond timestamp is read once and shared, so pruning and delivery use the
            // same cutoff. Pruning runs first.
            long now = System.currentTimeMillis();
            st.pruneExpired(now);
            st.deliverPending(sp, now);

            // send config to the client
            Networking.sendConfig(server, sp);
            // Both channels send their config on every login, the base channel first.
            MarketBoardPlusNetworking.sendConfig(server, sp);
        }
    }

    @SubscribeEvent
    public void onBlockBreak(BlockEvent.BreakEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer sp)) return;

        BlockState st = event.getState();
        // allBoardsAny covers every board block, base and plus; breaking any other block is not
        // touched here.
        if (!ModBlocks.allBoardsAny().contains(st.m_60734_())) return;

        // Either check lets the break through. Otherwise the event is cancelled, so the block
        // stays and the board blocks' removal teardown never runs.
        if (MarketBoardUtil.canBreakBoardInLocalSolo(sp)) return;
        if (MarketBoardUtil.isOp2(sp)) return;

        event.setCanceled(true);
        sp.m_5661_(Component.m_237113_("Only OP2+ can break the Market Board."), true);
    }

    @SubscribeEvent
    public void onBlockBrokenCleanup(BlockEvent.BreakEvent event) {
    }

    @SubscribeEvent
    public void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;

        // only open once (main hand)
        if (event.getHand() != InteractionHand.MAIN_HAND) return;

        // The state is read from the level at the clicked position.
        BlockState st = event.getLevel().m_8055_(event.getPos());

        boolean isBase = ModBlocks.allMarketBoardBlocks().contains(st.m_60734_());
        // A block found in both sets opens the plus screen, because isPlus is tested first.
        boolean isPlus = ModBlocks.allMarketBoardPlusBlocks().contains(st.m_60734_());

        if (!isBase && !isPlus) return;

        // The result of sp.m_6144_() decides whether the screen opens in manage mode.
        boolean manage = sp.m_6144_();

        if (isPlus) {
            MarketBoardPlusNetworking.sendOpenScreen(sp, manage);
        } else {
            Networking.sendOpenScreen(sp, manage);
        }

        // The event is cancelled with a SUCCESS result once a screen has been requested.
        event.setCancellationResult(InteractionResult.SUCCESS);
        event.setCanceled(true);
    }
}
