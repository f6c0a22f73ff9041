// Stand-in for the host (Forge 47): permission queries against the nodes gathered at server start.
package net.minecraftforge.server.permission;

import java.util.Collection;
import java.util.Collections;
import java.util.UUID;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.server.permission.events.PermissionGatherEvent;
import net.minecraftforge.server.permission.handler.DefaultPermissionHandler;
import net.minecraftforge.server.permission.handler.IPermissionHandler;
import net.minecraftforge.server.permission.handler.IPermissionHandlerFactory;
import net.minecraftforge.server.permission.nodes.PermissionDynamicContext;
import net.minecraftforge.server.permission.nodes.PermissionNode;

public final class PermissionAPI {
    private static volatile IPermissionHandler activeHandler;

    private PermissionAPI() {
    }

    /** The handler in use; the permission API is initialized first when it was not yet. */
    public static IPermissionHandler getActivePermissionHandler() {
        if (activeHandler == null) initializePermissionAPI();
        return activeHandler;
    }

    public static Collection<PermissionNode<?>> getRegisteredNodes() {
        return Collections.unmodifiableCollection(getActivePermissionHandler().getRegisteredNodes());
    }

    /**
     * The node's value for an online player. Throws IllegalStateException for a node that no
     * PermissionGatherEvent.Nodes listener added (as Forge does).
     */
    public static <T> T getPermission(ServerPlayer player, PermissionNode<T> node, PermissionDynamicContext<?>... context) {
        IPermissionHandler handler = getActivePermissionHandler();
        if (!handler.getRegisteredNodes().contains(node)) {
            throw new IllegalStateException("Attempted to query PermissionNode '" + node.getNodeName() + "' which wasn't registered!");
        }
        return handler.getPermission(player, node, context);
    }

    public static <T> T getOfflinePermission(UUID player, PermissionNode<T> node, PermissionDynamicContext<?>... context) {
        IPermissionHandler handler = getActivePermissionHandler();
        if (!handler.getRegisteredNodes().contains(node)) {
            throw new IllegalStateException("Attempted to query PermissionNode '" + node.getNodeName() + "' which wasn't registered!");
        }
        return handler.getOfflinePermission(player, node, context);
    }

    /**
     * Posts PermissionGatherEvent.Handler and PermissionGatherEvent.Nodes on MinecraftForge.EVENT_BUS
     * and builds the handler (the default one: each node's default resolver). Runs again on each call
     * (ServerLifecycleHooks.handleServerAboutToStart calls it; queries call it when it never ran).
     */
    public static synchronized void initializePermissionAPI() {
        PermissionGatherEvent.Handler handlerEvent = new PermissionGatherEvent.Handler();
        MinecraftForge.EVENT_BUS.post(handlerEvent);
        PermissionGatherEvent.Nodes nodesEvent = new PermissionGatherEvent.Nodes();
        MinecraftForge.EVENT_BUS.post(nodesEvent);
        IPermissionHandlerFactory factory = handlerEvent.getAvailablePermissionHandlerFactories()
                .getOrDefault(DefaultPermissionHandler.IDENTIFIER, DefaultPermissionHandler::new);
        activeHandler = factory.create(nodesEvent.getNodes());
    }
}
