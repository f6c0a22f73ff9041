// Stand-in for the host (Forge 47): a function of non-null values.
package net.minecraftforge.common.util;

@FunctionalInterface
public interface NonNullFunction<T, R> {
    R apply(T t);
}
