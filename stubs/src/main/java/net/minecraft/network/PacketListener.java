// Stand-in for the host (Minecraft 1.20.1): the receiver of packets on one side of a connection.
package net.minecraft.network;

import net.minecraft.network.chat.Component;

public interface PacketListener {
    default void onDisconnect(Component reason) {
    }

    default boolean isAcceptingMessages() {
        return true;
    }
}
