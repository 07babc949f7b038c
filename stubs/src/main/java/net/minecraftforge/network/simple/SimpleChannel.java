// Stand-in for Forge's SimpleChannel (not Forge's code): messages by discriminator, encoded to bytes and carried by standin.Wire.
package net.minecraftforge.network.simple;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import standin.Wire;

public class SimpleChannel {
    private record Message<M>(Class<M> type, int index, NetworkDirection direction, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) {}

    private final ResourceLocation name;
    private final Map<Class<?>, Message<?>> byClass = new HashMap<>();
    private final Map<Integer, Message<?>> byIndex = new HashMap<>();

    public SimpleChannel(ResourceLocation name) { this.name = name; }

    public ResourceLocation getName() { return name; }

    /** How many messages are registered on this channel. */
    public int messageCount() { return byIndex.size(); }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int index, NetworkDirection direction) {
        return new MessageBuilder<>(this, type, index, direction);
    }

    /** Sends a client-bound message to the target player. */
    public void send(PacketDistributor.PacketTarget target, Object msg) {
        Wire.toClient(name, encode(msg, NetworkDirection.PLAY_TO_CLIENT), target.player());
    }

    /** Sends a server-bound message from the local client. */
    public void sendToServer(Object msg) {
        Wire.toServer(name, encode(msg, NetworkDirection.PLAY_TO_SERVER));
    }

    @SuppressWarnings("unchecked")
    private <M> byte[] encode(Object msg, NetworkDirection direction) {
        Message<M> message = (Message<M>) byClass.get(msg.getClass());
        if (message == null) throw new IllegalArgumentException("Message not registered on " + name + ": " + msg.getClass().getName());
        if (message.direction() != direction) {
            throw new IllegalStateException(msg.getClass().getName() + " is " + message.direction() + ", not " + direction);
        }
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.m_130130_(message.index());
        message.encoder().accept((M) msg, buf);
        return ByteBufUtil.getBytes(buf.unwrap());
    }

    /**
     * Called by standin.Wire on the receiving side: reads the discriminator, decodes with the
     * registered decoder and hands the message to its consumer. sender is null on the client.
     */
    public void receive(byte[] bytes, NetworkDirection direction, ServerPlayer sender) {
        ByteBuf raw = Unpooled.wrappedBuffer(bytes);
        FriendlyByteBuf buf = new FriendlyByteBuf(raw);
        int index = buf.m_130242_();
        Message<?> message = byIndex.get(index);
        if (message == null) throw new IllegalStateException("Unknown discriminator " + index + " on " + name);
        if (message.direction() != direction) {
            throw new IllegalStateException("Discriminator " + index + " on " + name + " is " + message.direction() + ", not " + direction);
        }
        dispatch(message, buf, new NetworkEvent.Context(sender));
    }

    private static <M> void dispatch(Message<M> message, FriendlyByteBuf buf, NetworkEvent.Context context) {
        M msg = message.decoder().apply(buf);
        // consumerMainThread: the stand-in has one main thread, so the consumer runs right here.
        message.consumer().accept(msg, () -> context);
    }

    private <M> void add(Message<M> message) {
        byClass.put(message.type(), message);
        byIndex.put(message.index(), message);
    }

    public static final class MessageBuilder<M> {
        private final SimpleChannel channel;
        private final Class<M> type;
        private final int index;
        private final NetworkDirection direction;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, Supplier<NetworkEvent.Context>> consumer;

        private MessageBuilder(SimpleChannel channel, Class<M> type, int index, NetworkDirection direction) {
            this.channel = channel;
            this.type = type;
            this.index = index;
            this.direction = direction;
        }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) {
            this.encoder = encoder;
            return this;
        }

        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) {
            this.decoder = decoder;
            return this;
        }

        /**
         * The consumer is stored as given. Forge's version wraps it to queue the work on the main
         * thread and mark the packet handled. Here dispatch calls it directly, and nothing sets
         * packetHandled.
         */
        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) {
            this.consumer = consumer;
            return this;
        }

        public void add() {
            channel.add(new Message<>(type, index, direction, encoder, decoder, consumer));
        }
    }
}
