// Stand-in for the host (Minecraft 1.20.1): the server side of a player's connection. Packets sent to the
// player are kept on its connection; teleports move the player at once.
package net.minecraft.server.network;

import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public final Connection connection;
    public ServerPlayer player;
    private final MinecraftServer server;

    public ServerGamePacketListenerImpl(MinecraftServer server, Connection connection, ServerPlayer player) {
        this.server = server;
        this.connection = connection;
        this.player = player;
    }

    public void send(Packet<?> packet) {
        connection.send(packet);
    }

    public void m_9829_(Packet<?> packet) {
        send(packet);
    }

    public void teleport(double x, double y, double z, float yRot, float xRot) {
        player.absMoveTo(x, y, z, yRot, xRot);
    }

    public void m_9774_(double x, double y, double z, float yRot, float xRot) {
        teleport(x, y, z, yRot, xRot);
    }

    /** Ends the connection and takes the player offline, printing the reason. */
    public void disconnect(Component reason) {
        System.out.println("[" + player.getGameProfile().getName() + " disconnected] " + reason.getString());
        connection.disconnect(reason);
        if (server != null) server.getPlayerList().remove(player);
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public boolean isAcceptingMessages() {
        return connection.isConnected();
    }
}
