// Stand-in for the host (Forge 47): gathers the permission handler and the permission nodes when the server starts.
package net.minecraftforge.server.permission.events;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.server.permission.handler.IPermissionHandlerFactory;
import net.minecraftforge.server.permission.nodes.PermissionNode;

public class PermissionGatherEvent extends Event {
    /** Lets a mod offer a permission handler. */
    public static class Handler extends PermissionGatherEvent {
        private final Map<ResourceLocation, IPermissionHandlerFactory> availableHandlers = new HashMap<>();

        public Handler() {
        }

        public Map<ResourceLocation, IPermissionHandlerFactory> getAvailablePermissionHandlerFactories() {
            return Collections.unmodifiableMap(availableHandlers);
        }

    }

    /** Mods add their permission nodes; only added nodes may be queried. */
    public static class Nodes extends PermissionGatherEvent {
        private final Set<PermissionNode<?>> nodes = new HashSet<>();

        public Nodes() {
        }

        public Collection<PermissionNode<?>> getNodes() {
            return Collections.unmodifiableCollection(nodes);
        }

        public void addNodes(PermissionNode<?>... nodes) {
            for (PermissionNode<?> node : nodes) {
                if (!this.nodes.add(node)) {
                    throw new IllegalArgumentException("Tried to register duplicate PermissionNode with nodename " + node.getNodeName());
                }
            }
        }

        public void addNodes(Iterable<PermissionNode<?>> nodes) {
            for (PermissionNode<?> node : nodes) addNodes(node);
        }
    }
}
