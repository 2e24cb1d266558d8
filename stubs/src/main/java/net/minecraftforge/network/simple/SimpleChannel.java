// Stand-in for Forge 47 (the loader, not served here): a packet channel; each send encodes, decodes and queues the handler on the other side.
package net.minecraftforge.network.simple;

import examplehost.Sides;
import io.netty.buffer.ByteBuf;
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
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimpleChannel {
    private static final Logger LOG = LoggerFactory.getLogger(SimpleChannel.class);
    private final ResourceLocation name;
    private final Map<Class<?>, Message<?>> byClass = new HashMap<>();
    private final Map<Integer, Message<?>> byId = new HashMap<>();

    private record Message<M>(int id, NetworkDirection direction, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) {
    }

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id, NetworkDirection direction) {
        return new MessageBuilder<>(this, type, id, direction);
    }

    public <M> void sendToServer(M message) {
        ServerPlayer sender = NetworkRegistry.getLocalPlayer();
        // Forge sends over the client's connection, but here the message is handled as coming from
        // the host-set local player, and sending before one is set throws.
        if (sender == null) throw new IllegalStateException("No local player to send " + message.getClass().getSimpleName() + " as");
        deliver(message, NetworkDirection.PLAY_TO_SERVER, sender);
    }

    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        for (ServerPlayer p : target.players()) {
            M copy = deliverable(message, NetworkDirection.PLAY_TO_CLIENT);
            // Only the local client exists; other players' packets are encoded and decoded, then dropped.
            if (copy != null && p == NetworkRegistry.getLocalPlayer()) queue(copy, NetworkDirection.PLAY_TO_CLIENT, null);
        }
    }

    private <M> void deliver(M message, NetworkDirection dir, ServerPlayer sender) {
        M copy = deliverable(message, dir);
        if (copy != null) queue(copy, dir, sender);
    }

    /** Encodes into a fresh buffer and decodes a new message from its bytes; null if the message can't go this way. */
    @SuppressWarnings("unchecked")
    private <M> M deliverable(M message, NetworkDirection dir) {
        Message<M> m = (Message<M>) byClass.get(message.getClass());
        if (m == null) throw new IllegalArgumentException("Unregistered message " + message.getClass().getName() + " on channel " + name);
        if (m.direction != null && m.direction != dir) {
            LOG.error("Message {} is registered for {} but was sent {}", message.getClass().getSimpleName(), m.direction, dir);
            return null;
        }
        // Forge writes these bytes to the network, but here they are decoded at once from a local
        // copy, so every send still runs both the encoder and the decoder.
        ByteBuf out = Unpooled.buffer();
        out.writeByte(m.id);
        m.encoder.accept(message, new FriendlyByteBuf(out));
        byte[] bytes = new byte[out.readableBytes()];
        out.readBytes(bytes);
        ByteBuf in = Unpooled.wrappedBuffer(bytes);
        Message<M> read = (Message<M>) byId.get((int) in.readUnsignedByte());
        M decoded = read.decoder.apply(new FriendlyByteBuf(in));
        if (in.readableBytes() > 0) {
            LOG.warn("Message {} left {} bytes unread", message.getClass().getSimpleName(), in.readableBytes());
        }
        return decoded;
    }

    @SuppressWarnings("unchecked")
    private <M> void queue(M message, NetworkDirection dir, ServerPlayer sender) {
        Message<M> m = (Message<M>) byClass.get(message.getClass());
        NetworkEvent.Context ctx = new NetworkEvent.Context(dir, sender);
        Runnable handle = () -> m.consumer.accept(message, () -> ctx);
        if (dir == NetworkDirection.PLAY_TO_SERVER) Sides.toServer(handle);
        else Sides.toClient(handle);
    }

    public static class MessageBuilder<M> {
        private final SimpleChannel channel;
        private final Class<M> type;
        private final int id;
        private final NetworkDirection direction;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, Supplier<NetworkEvent.Context>> consumer;

        MessageBuilder(SimpleChannel channel, Class<M> type, int id, NetworkDirection direction) {
            this.channel = channel;
            this.type = type;
            this.id = id;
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

        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
            this.consumer = handler;
            return this;
        }

        public void add() {
            if (id < 0 || id > 255) throw new IllegalArgumentException("Message id out of range: " + id);
            if (encoder == null || decoder == null || consumer == null) throw new IllegalStateException("Incomplete message " + type.getName());
            Message<M> m = new Message<>(id, direction, encoder, decoder, consumer);
            if (channel.byId.putIfAbsent(id, m) != null || channel.byClass.putIfAbsent(type, m) != null) {
                throw new IllegalStateException("Duplicate message id or class: " + id + " " + type.getName());
            }
        }
    }
}
