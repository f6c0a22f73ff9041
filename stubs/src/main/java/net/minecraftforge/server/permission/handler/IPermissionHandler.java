// Stand-in for the host (Forge 47): answers permission queries.
package net.minecraftforge.server.permission.handler;

import java.util.Set;
import java.util.UUID;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.server.permission.nodes.PermissionDynamicContext;
import net.minecraftforge.server.permission.nodes.PermissionNode;

/**
 * PermissionAPI queries it only for nodes in getRegisteredNodes.
 */
public interface IPermissionHandler {
    ResourceLocation getIdentifier();

    Set<PermissionNode<?>> getRegisteredNodes();

    <T> T getPermission(ServerPlayer player, PermissionNode<T> node, PermissionDynamicContext<?>... context);

    <T> T getOfflinePermission(UUID player, PermissionNode<T> node, PermissionDynamicContext<?>... context);
}
