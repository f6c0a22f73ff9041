// Stand-in for the host (Forge 47): a permission node ("modid.node.name") with a type and a default resolver.
package net.minecraftforge.server.permission.nodes;

import java.util.Objects;
import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/**
 * Identity is the joined name alone: nodes sharing "modid.name" are equal whatever their type or
 * resolver, so PermissionGatherEvent.Nodes rejects a second one. For example, ("ex", "fly") and
 * the ResourceLocation "ex:fly" both give "ex.fly".
 */
public final class PermissionNode<T> {
    private final String nodeName;
    private final PermissionType<T> type;
    private final PermissionDynamicContextKey<?>[] dynamics;
    private final PermissionResolver<T> defaultResolver;
    private Component readableName;
    private Component description;

    public PermissionNode(ResourceLocation nodeName, PermissionType<T> type, PermissionResolver<T> defaultResolver,
            PermissionDynamicContextKey<?>... dynamics) {
        this(nodeName.getNamespace(), nodeName.getPath(), type, defaultResolver, dynamics);
    }

    public PermissionNode(String modID, String nodeName, PermissionType<T> type, PermissionResolver<T> defaultResolver,
            PermissionDynamicContextKey<?>... dynamics) {
        this.nodeName = modID + "." + nodeName;
        this.type = type;
        this.dynamics = dynamics;
        this.defaultResolver = defaultResolver;
    }

    public PermissionNode<T> setInformation(Component readableName, Component description) {
        this.readableName = readableName;
        this.description = description;
        return this;
    }

    public String getNodeName() {
        return nodeName;
    }

    public PermissionType<T> getType() {
        return type;
    }

    public Component getDescription() {
        return description;
    }

    /** The value of the node's default resolver for the player. */
    public T getDefaultResolutionValue(ServerPlayer player, UUID playerUUID, PermissionDynamicContext<?>... context) {
        return defaultResolver.resolve(player, playerUUID, context);
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof PermissionNode<?> other && nodeName.equals(other.nodeName));
    }

    @Override
    public int hashCode() {
        return Objects.hash(nodeName);
    }

    @Override
    public String toString() {
        return "PermissionNode[" + nodeName + ", " + type + "]";
    }

    @FunctionalInterface
    public interface PermissionResolver<T> {
        T resolve(ServerPlayer player, UUID playerUUID, PermissionDynamicContext<?>... context);
    }
}
