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

    /** The packets sent through this connection so far, oldest first. */
    public List<Packet<?>> getSentPackets() {
        return sent;
    }

    public SocketAddress getRemoteAddress() {
        return new InetSocketAddress("127.0.0.1", 25565);
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isMemoryConnection() {
        return true;
    }

    public void disconnect(Component reason) {
        connected = false;
        disconnectReason = reason;
    }

    public Component getDisconnectedReason() {
        return disconnectReason;
    }
}
