// Stand-in for the host (Forge 47): the running server and the server lifecycle events (the host calls the handle* hooks).
package net.minecraftforge.server;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.server.permission.PermissionAPI;

public class ServerLifecycleHooks {
    private static volatile MinecraftServer currentServer;

    private ServerLifecycleHooks() {
    }

    /** The running server, null when none runs. */
    public static MinecraftServer getCurrentServer() {
        return currentServer;
    }

    /** Sets the current server, gathers the permission nodes and posts ServerAboutToStartEvent. */
    public static boolean handleServerAboutToStart(MinecraftServer server) {
        currentServer = server;
        PermissionAPI.initializePermissionAPI();
        return !MinecraftForge.EVENT_BUS.post(new ServerAboutToStartEvent(server));
    }

    /** Posts ServerStartingEvent; false when a listener canceled it. */
    public static boolean handleServerStarting(MinecraftServer server) {
        if (currentServer == null) currentServer = server;
        return !MinecraftForge.EVENT_BUS.post(new ServerStartingEvent(server));
    }

    public static void handleServerStarted(MinecraftServer server) {
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(server));
    }

    public static void handleServerStopping(MinecraftServer server) {
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(server));
    }

    /** Posts ServerStoppedEvent and forgets the server. */
    public static void handleServerStopped(MinecraftServer server) {
        MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent(server));
        currentServer = null;
    }
}
