// Stand-in for the host (Forge 47): a dynamic context value passed with a permission query.
package net.minecraftforge.server.permission.nodes;

public final class PermissionDynamicContext<T> {
    private final PermissionDynamicContextKey<T> dynamic;
    private final T value;

    public PermissionDynamicContext(PermissionDynamicContextKey<T> dynamic, T value) {
        this.dynamic = dynamic;
        this.value = value;
    }

    public T getValue() {
        return value;
    }

}
