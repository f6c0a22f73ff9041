// Stand-in for the host (Forge 47): a message channel; sending encodes, decodes a copy and runs the handler in-process.
package net.minecraftforge.network.simple;

import io.netty.buffer.Unpooled;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.LocalConnection;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * The round trip of a message: its encoder writes it (after its index byte) into a
 * FriendlyByteBuf, a copy of the bytes is decoded by its decoder, and its handler runs with a
 * NetworkEvent.Context. To the server: the sender is LocalConnection.getClientPlayer() (nothing
 * happens when no client player is set). To players: the handler runs once per target player
 * that is the local client player, with a client context (PLAY_TO_CLIENT, no sender), and only
 * when FMLEnvironment.dist is CLIENT; the message is encoded in every case.
 */
public class SimpleChannel {
    private final ResourceLocation name;
    private final String protocolVersion;
    private final Map<Integer, IndexedMessageCodec.MessageHandler<?>> byIndex = new HashMap<>();
    private final Map<Class<?>, IndexedMessageCodec.MessageHandler<?>> byClass = new HashMap<>();

    public SimpleChannel(ResourceLocation name, String protocolVersion) {
        this.name = name;
        this.protocolVersion = protocolVersion;
    }

    public ResourceLocation getName() {
        return name;
    }

    public <MSG> IndexedMessageCodec.MessageHandler<MSG> registerMessage(int index, Class<MSG> messageType,
            BiConsumer<MSG, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, MSG> decoder,
            BiConsumer<MSG, Supplier<NetworkEvent.Context>> messageConsumer) {
        return registerMessage(index, messageType, encoder, decoder, messageConsumer, Optional.empty());
    }

    public synchronized <MSG> IndexedMessageCodec.MessageHandler<MSG> registerMessage(int index, Class<MSG> messageType,
            BiConsumer<MSG, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, MSG> decoder,
            BiConsumer<MSG, Supplier<NetworkEvent.Context>> messageConsumer, Optional<NetworkDirection> networkDirection) {
        if (index < 0 || index > 255) throw new IllegalArgumentException("Invalid discriminator " + index + " on channel " + name);
        if (byIndex.containsKey(index)) throw new IllegalArgumentException("Duplicate discriminator " + index + " on channel " + name);
        IndexedMessageCodec.MessageHandler<MSG> handler = new IndexedMessageCodec.MessageHandler<>(index, messageType, encoder, decoder,
                messageConsumer, networkDirection);
        byIndex.put(index, handler);
        byClass.put(messageType, handler);
        return handler;
    }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id) {
        return new MessageBuilder<>(this, type, id, Optional.empty());
    }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id, NetworkDirection direction) {
        return new MessageBuilder<>(this, type, id, Optional.of(direction));
    }

    /** Sends a message from the client to the server. */
    public <MSG> void sendToServer(MSG message) {
        ServerPlayer sender = LocalConnection.getClientPlayer();
        FriendlyByteBuf encoded = encode(message);
        if (sender == null) return;
        deliver(encoded, NetworkDirection.PLAY_TO_SERVER, sender);
    }

    /** Sends a message to a target (players, or the server for PacketDistributor.SERVER). */
    public <MSG> void send(PacketDistributor.PacketTarget target, MSG message) {
        if (target.getDirection() == NetworkDirection.PLAY_TO_SERVER) {
            sendToServer(message);
            return;
        }
        FriendlyByteBuf encoded = encode(message);
        if (FMLEnvironment.dist != Dist.CLIENT) return;
        ServerPlayer local = LocalConnection.getClientPlayer();
        if (local == null) return;
        List<ServerPlayer> players = new ArrayList<>(target.getPlayers());
        for (ServerPlayer p : players) {
            if (p == local) deliver(encoded, NetworkDirection.PLAY_TO_CLIENT, null);
        }
    }

    /** Sends a message back the way a received one came. */
    public <MSG> void reply(MSG msgToReply, NetworkEvent.Context context) {
        // Forge sends a reply back on the connection the message arrived on. This stub has only
        // the context's sender, so a reply to a client goes through send() and reaches nothing
        // unless that sender is the local client player.
        if (context.getDirection().reply() == NetworkDirection.PLAY_TO_SERVER) {
            sendToServer(msgToReply);
        } else {
            ServerPlayer to = context.getSender();
            if (to != null) send(PacketDistributor.PLAYER.with(() -> to), msgToReply);
        }
    }

    @SuppressWarnings("unchecked")
    private <MSG> FriendlyByteBuf encode(MSG message) {
        IndexedMessageCodec.MessageHandler<MSG> handler;
        synchronized (this) {
            handler = (IndexedMessageCodec.MessageHandler<MSG>) byClass.get(message.getClass());
        }
        if (handler == null) {
            throw new IllegalArgumentException("Invalid message " + message.getClass().getName() + " on channel " + name);
        }
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.writeByte(handler.index & 0xff);
        if (handler.encoder != null) handler.encoder.accept(message, buf);
        return buf;
    }

    @SuppressWarnings("unchecked")
    private void deliver(FriendlyByteBuf encoded, NetworkDirection direction, ServerPlayer sender) {
        FriendlyByteBuf copy = new FriendlyByteBuf(Unpooled.copiedBuffer(encoded.nioBuffer(0, encoded.writerIndex())));
        int index = copy.readUnsignedByte();
        IndexedMessageCodec.MessageHandler<Object> handler;
        synchronized (this) {
            handler = (IndexedMessageCodec.MessageHandler<Object>) byIndex.get(index);
        }
        // Forge logs an error for an unknown discriminator; this stub drops the message without
        // any log line.
        if (handler == null) return;
        if (handler.networkDirection.isPresent() && handler.networkDirection.get() != direction) {
            System.err.println("[Network] Received invalid message " + handler.messageType.getName() + " on channel " + name
                    + " in direction " + direction);
            return;
        }
        Object message = handler.decoder == null ? null : handler.decoder.apply(copy);
        NetworkEvent.Context context = new NetworkEvent.Context(direction, sender);
        // The handler runs at once on the sending thread, not on a network thread as in Forge, so
        // the send call returns only after the handler has finished.
        if (handler.messageConsumer != null) handler.messageConsumer.accept(message, () -> context);
    }

    /** Builds a message registration step by step. */
    public static class MessageBuilder<MSG> {
        private final SimpleChannel channel;
        private final Class<MSG> type;
        private final int id;
        private final Optional<NetworkDirection> direction;
        private BiConsumer<MSG, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, MSG> decoder;
        private BiConsumer<MSG, Supplier<NetworkEvent.Context>> consumer;

        MessageBuilder(SimpleChannel channel, Class<MSG> type, int id, Optional<NetworkDirection> direction) {
            this.channel = channel;
            this.type = type;
            this.id = id;
            this.direction = direction;
        }

        public MessageBuilder<MSG> encoder(BiConsumer<MSG, FriendlyByteBuf> encoder) {
            this.encoder = encoder;
            return this;
        }

        public MessageBuilder<MSG> decoder(Function<FriendlyByteBuf, MSG> decoder) {
            this.decoder = decoder;
            return this;
        }

        public MessageBuilder<MSG> consumerNetworkThread(BiConsumer<MSG, Supplier<NetworkEvent.Context>> consumer) {
            this.consumer = consumer;
            return this;
        }

        public MessageBuilder<MSG> consumer(BiConsumer<MSG, Supplier<NetworkEvent.Context>> consumer) {
            return consumerNetworkThread(consumer);
        }

        public void add() {
            channel.registerMessage(id, type, encoder, decoder, consumer, direction);
        }
    }
}
