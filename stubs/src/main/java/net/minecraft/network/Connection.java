// Stand-in for the host (Minecraft 1.20.1): the network connection of a player (no network; packets are kept).
package net.minecraft.network;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

public class Connection {
    private final List<Packet<?>> sent = new ArrayList<>();
    private boolean connected = true;
    private Component disconnectReason;

    public void send(Packet<?> packet) {
        if (connected) sent.add(packet);
    }

    public boolean isConnected() {
        return connected;
    }

    public void disconnect(Component reason) {
        connected = false;
        disconnectReason = reason;
    }

}
