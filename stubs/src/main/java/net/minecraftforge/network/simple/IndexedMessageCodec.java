// Stand-in for the host (Forge 47): the messages of a SimpleChannel by index and by class.
package net.minecraftforge.network.simple;

import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;

/**
 * Forge's codec also keeps the index and class tables and does the encoding and decoding; in this
 * stub SimpleChannel does that work.
 */
public class IndexedMessageCodec {
    /** One registered message type: its index, codec, handler and allowed direction. */
    public static class MessageHandler<MSG> {
        final int index;
        final Class<MSG> messageType;
        final BiConsumer<MSG, FriendlyByteBuf> encoder;
        final Function<FriendlyByteBuf, MSG> decoder;
        final BiConsumer<MSG, Supplier<NetworkEvent.Context>> messageConsumer;
        final Optional<NetworkDirection> networkDirection;

        MessageHandler(int index, Class<MSG> messageType, BiConsumer<MSG, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, MSG> decoder,
                BiConsumer<MSG, Supplier<NetworkEvent.Context>> messageConsumer, Optional<NetworkDirection> networkDirection) {
            this.index = index;
            this.messageType = messageType;
            this.encoder = encoder;
            this.decoder = decoder;
            this.messageConsumer = messageConsumer;
            this.networkDirection = networkDirection;
        }

        public int getIndex() {
            return index;
        }

        public Optional<NetworkDirection> getNetworkDirection() {
            return networkDirection;
        }
    }
}
