// Stand-in for the host (Forge 47): the key of a dynamic context value passed with a permission query.
package net.minecraftforge.server.permission.nodes;

import java.util.function.Function;

public record PermissionDynamicContextKey<T>(Class<T> typeToken, String name, Function<T, String> serializer) {
}
