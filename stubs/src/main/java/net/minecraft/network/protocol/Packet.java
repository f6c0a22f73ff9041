// Stand-in for the host (Minecraft 1.20.1): a packet that can be written to a buffer and handled by a listener.
package net.minecraft.network.protocol;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.PacketListener;

public interface Packet<T extends PacketListener> {
    void write(FriendlyByteBuf buf);

    /** Handles the packet on the receiving side (the stand-in keeps no client, so this does nothing by default). */
    default void handle(T listener) {
    }

    default boolean isSkippable() {
        return false;
    }
}
