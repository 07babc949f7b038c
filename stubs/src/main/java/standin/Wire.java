// Stand-in for the game's network connection (not game or Forge code): queues encoded SimpleChannel packets between the server and the one local client.
package standin;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.simple.SimpleChannel;

public final class Wire {
    private Wire() {}

    private record Packet(ResourceLocation channel, NetworkDirection direction, byte[] bytes, ServerPlayer sender) {}

    /** The server player the local client plays; set by the host at login. */
    public static ServerPlayer boundPlayer;

    private static final Map<ResourceLocation, SimpleChannel> CHANNELS = new LinkedHashMap<>();
    private static final Deque<Packet> QUEUE = new ArrayDeque<>();
    private static int dropped;

    /** Called when a channel is built. */
    public static void addChannel(SimpleChannel channel) {
        CHANNELS.put(channel.getName(), channel);
    }

    /** Queues a client-bound packet; it reaches the local client only when aimed at the bound player. */
    public static void toClient(ResourceLocation channel, byte[] bytes, ServerPlayer target) {
        if (target == null || target != boundPlayer) {
            dropped++;
            return;
        }
        QUEUE.add(new Packet(channel, NetworkDirection.PLAY_TO_CLIENT, bytes, null));
    }

    /** Queues a server-bound packet from the bound player (dropped when no player is bound). */
    public static void toServer(ResourceLocation channel, byte[] bytes) {
        if (boundPlayer == null) {
            dropped++;
            return;
        }
        QUEUE.add(new Packet(channel, NetworkDirection.PLAY_TO_SERVER, bytes, boundPlayer));
    }

    /** Delivers queued packets in both directions until none are left; returns how many were delivered. */
    public static int deliver() {
        int delivered = 0;
        Packet p;
        while ((p = QUEUE.poll()) != null) {
            CHANNELS.get(p.channel()).receive(p.bytes(), p.direction(), p.sender());
            delivered++;
        }
        return delivered;
    }

    /** Drops every queued packet and resets the dropped count. */
    public static void clear() {
        QUEUE.clear();
        dropped = 0;
    }

    /** Packets waiting for delivery. */
    public static int pending() {
        return QUEUE.size();
    }

    /** Client-bound packets dropped because they targeted a player other than the bound one (or none). */
    public static int dropped() {
        return dropped;
    }

    /** Channel name to number of registered messages, in creation order. */
    public static Map<ResourceLocation, Integer> channels() {
        Map<ResourceLocation, Integer> out = new LinkedHashMap<>();
        CHANNELS.forEach((name, ch) -> out.put(name, ch.messageCount()));
        return out;
    }
}
