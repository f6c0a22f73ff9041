// Stand-in for the host (Forge 47): network events, and the context a packet handler receives.
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.Event;

public class NetworkEvent extends Event {
    private final Context source;

    public NetworkEvent(Context source) {
        this.source = source;
    }

    public Context getSource() {
        return source;
    }

    /**
     * Where a packet came from. In the stand-in the packet is handled in the same process at once:
     * enqueueWork runs the work right away.
     */
    public static class Context {
        private final NetworkDirection networkDirection;
        private final ServerPlayer sender;
        private boolean packetHandled;

        public Context(NetworkDirection networkDirection, ServerPlayer sender) {
            this.networkDirection = networkDirection;
            this.sender = sender;
        }

        public NetworkDirection getDirection() {
            return networkDirection;
        }

        /** The player who sent a packet to the server; null for a packet to the client. */
        public ServerPlayer getSender() {
            return sender;
        }

        public void setPacketHandled(boolean packetHandled) {
            this.packetHandled = packetHandled;
        }

        public boolean getPacketHandled() {
            return packetHandled;
        }

        /**
         * Runs the work now (on the calling thread, standing for the main thread) and returns a
         * completed future; an exception thrown by the work is reported and fails the future, as the
         * game's task queue does.
         */
        public CompletableFuture<Void> enqueueWork(Runnable runnable) {
            try {
                runnable.run();
                return CompletableFuture.completedFuture(null);
            } catch (RuntimeException | Error e) {
                System.err.println("[Network] Error executing task on " + networkDirection.getReceptionSide() + ": " + e);
                e.printStackTrace();
                return CompletableFuture.failedFuture(e);
            }
        }
    }
}
