// Stand-in for the host (Forge 47): the one in-process connection between the client and the server.
package net.minecraftforge.network;

import net.minecraft.server.level.ServerPlayer;

/**
 * The host sets the player the local client plays as. Packets sent to the server arrive with this
 * player as sender; packets sent to players reach the client only for this player, and only when
 * FMLEnvironment.dist is CLIENT (a dedicated server has no client in the process).
 */
public final class LocalConnection {
    private static volatile ServerPlayer clientPlayer;

    private LocalConnection() {
    }

    public static void setClientPlayer(ServerPlayer player) {
        clientPlayer = player;
    }

    /** The server-side player of the local client, null when none is connected. */
    public static ServerPlayer getClientPlayer() {
        return clientPlayer;
    }
}
