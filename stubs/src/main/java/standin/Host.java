// Stand-in for the game and Forge's loader (not the game's code): loads the mod, runs servers, plays the players and the local client.
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.registries.RegisterEvent;

public final class Host {
    private static String loadedMod;
    private static final Map<ResourceKey<CreativeModeTab>, List<ItemStack>> TABS = new HashMap<>();

    private final MinecraftServer server;
    private final Level clientLevel;

    private Host(MinecraftServer server) {
        this.server = server;
        this.clientLevel = new Level(server, true, server.m_129783_());
    }

    /** Loads the mod once per JVM (the first start picks the side), then starts a server on the world folder. */
    public static Host start(String modClass, Path world, boolean dedicated) {
        if (loadedMod == null) loadMod(modClass, dedicated ? Dist.DEDICATED_SERVER : Dist.CLIENT);
        else if (!loadedMod.equals(modClass)) throw new IllegalStateException("Another mod is loaded: " + loadedMod);

        MinecraftServer server = new MinecraftServer(world, dedicated);
        Host host = new Host(server);
        Wire.clear();
        Wire.boundPlayer = null;
        Minecraft mc = Minecraft.m_91087_();
        mc.f_91080_ = null;
        mc.f_91074_ = null;
        mc.f_91073_ = host.clientLevel;
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands()));
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(server));
        return host;
    }

    private static void loadMod(String modClass, Dist side) {
        try {
            Class<?> cls = Class.forName(modClass);
            String modId = cls.getAnnotation(Mod.class).value();
            if (!declaredModIds().contains(modId)) {
                throw new IllegalStateException("META-INF/mods.toml does not declare mod id " + modId);
            }
            FMLEnvironment.dist = side;
            EventBus modBus = new EventBus();
            FMLJavaModLoadingContext.setModEventBus(modBus);
            cls.getConstructor().newInstance();

            // Only three registries get a RegisterEvent here, while Forge's loader fires one for
            // each registry, so anything the mod registers for another registry is never
            // registered.
            modBus.post(new RegisterEvent(BuiltInRegistries.BLOCK));
            modBus.post(new RegisterEvent(BuiltInRegistries.f_257033_));
            modBus.post(new RegisterEvent(BuiltInRegistries.SOUND_EVENT));

            FMLCommonSetupEvent common = new FMLCommonSetupEvent();
            modBus.post(common);
            common.runEnqueuedWork();
            if (side == Dist.CLIENT) {
                FMLClientSetupEvent client = new FMLClientSetupEvent();
                modBus.post(client);
                client.runEnqueuedWork();
            }
            // Only these two creative tabs are built, and just once per JVM at load, whereas Forge
            // posts this contents event for every tab.
            for (ResourceKey<CreativeModeTab> key : List.of(CreativeModeTabs.f_256791_, CreativeModeTabs.BUILDING_BLOCKS)) {
                BuildCreativeModeTabContentsEvent tab = new BuildCreativeModeTabContentsEvent(key);
                modBus.post(tab);
                TABS.put(key, tab.getAccepted());
            }
            loadedMod = modClass;
        } catch (ReflectiveOperationException | IOException e) {
            throw new IllegalStateException("Cannot load " + modClass, e);
        }
    }

    private static List<String> declaredModIds() throws IOException {
        try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream("META-INF/mods.toml")) {
            if (in == null) return List.of();
            Matcher m = Pattern.compile("(?m)^\\s*modId\\s*=\\s*\"([^\"]+)\"").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            List<String> ids = new java.util.ArrayList<>();
            while (m.find()) ids.add(m.group(1));
            return ids;
        }
    }

    /** The stacks the mod put into a creative tab while loading. */
    public static List<ItemStack> creativeTab(ResourceKey<CreativeModeTab> key) {
        return TABS.getOrDefault(key, List.of());
    }

    public MinecraftServer server() { return server; }

    public ServerLevel level() { return server.m_129783_(); }

    /** Logs a player in (offline UUID from the name; opLevel 0 = no op) and binds the local client to it. */
    public ServerPlayer login(String name, int opLevel) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        GameProfile profile = new GameProfile(id, name);
        ServerPlayer player = new ServerPlayer(server, level(), profile);
        if (!server.m_6982_() && server.getSingleplayerProfile() == null) server.setSingleplayerProfile(profile);
        server.m_6846_().setOp(id, opLevel);
        server.m_6846_().m_11314_().add(player);
        bind(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    /** Binds the local client (its player, inventory, position and packets) to this server player. */
    public void bind(ServerPlayer player) {
        Wire.boundPlayer = player;
        Minecraft.m_91087_().f_91074_ = player == null ? null : new LocalPlayer(clientLevel, player);
    }

    public void logout(ServerPlayer player) {
        server.m_6846_().m_11314_().remove(player);
        if (Wire.boundPlayer == player) {
            bind(null);
            Minecraft.m_91087_().f_91080_ = null;
        }
    }

    /** Runs a command line as the player (null: the console); a syntax error is told to the source and gives 0. */
    public int command(ServerPlayer player, String line) {
        CommandSourceStack source = player == null ? server.createCommandSourceStack() : player.m_20203_();
        try {
            return server.getCommands().execute(line.startsWith("/") ? line.substring(1) : line, source);
        } catch (CommandSyntaxException e) {
            source.m_81352_(Component.m_237113_(e.getMessage()));
            return 0;
        }
    }

    /** Places a block item as the player facing a direction; false when nothing was placed. */
    public boolean place(ServerPlayer player, Item item, BlockPos pos, Direction playerFacing) {
        if (!(item instanceof BlockItem blockItem)) return false;
        BlockPlaceContext ctx = new BlockPlaceContext(level(), pos, playerFacing, player);
        if (!level().m_8055_(pos).m_60629_(ctx)) return false;
        BlockState state = blockItem.getBlock().m_5573_(ctx);
        if (state == null) return false;
        // Unlike a placement in the game under Forge, no BlockEvent.EntityPlaceEvent is posted and
        // the player's stack is not used up, since a fresh stack is passed below.
        level().m_7731_(pos, state, 3);
        state.m_60734_().m_6402_(level(), pos, state, player, new ItemStack(item));
        return true;
    }

    /** Breaks a block as the player; false when there is none or the break was cancelled. */
    public boolean breakBlock(ServerPlayer player, BlockPos pos) {
        BlockState state = level().m_8055_(pos);
        if (state.m_60713_(Blocks.f_50016_)) return false;
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level(), pos, state, player))) return false;
        // The block is simply replaced with air. It drops no items and gives no experience, unlike
        // a player's break in survival.
        return level().m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
    }

    /** Right-clicks a block with a hand. */
    public void use(ServerPlayer player, BlockPos pos, InteractionHand hand) {
        // Only the event is posted. The block's and the item's own use actions never run, even
        // when the event is not cancelled, unlike in the game.
        MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, hand, pos, level()));
    }

    /** One game tick: server START/END, client START/END, then the open screen's tick. */
    public void tick() {
        // Only the tick events are posted. No world, entity or block ticking runs as it does in
        // the game's server tick.
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, server));
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, server));
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        ClientGui.tickScreen();
    }

    /** Delivers queued packets both ways until none are left. */
    public void deliver() { Wire.deliver(); }

    /** What the player was told, in order. */
    public List<String> told(ServerPlayer player) { return player.told(); }

    public List<String> screenText() { return ClientGui.screenText(); }

    public boolean click(String label) { return ClientGui.click(label); }

    public boolean clickAt(double x, double y) { return ClientGui.clickAt(x, y); }

    public void type(int box, String text) { ClientGui.type(box, text); }

    public void stop() {
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        Wire.clear();
        bind(null);
    }

    /** Starts an integrated server on the folder given (run/world by default), logs in one op player and runs stdin as its commands. */
    public static void main(String[] args) throws IOException {
        Host host = start(args[0], Path.of(args.length > 1 ? args[1] : "run/world"), false);
        ServerPlayer player = host.login("Player", 4);
        host.deliver();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            if (line.isBlank()) continue;
            int seen = player.told().size();
            host.command(player, line.trim());
            host.tick();
            host.deliver();
            for (String s : player.told().subList(seen, player.told().size())) System.out.println(s);
        }
        host.stop();
    }
}
