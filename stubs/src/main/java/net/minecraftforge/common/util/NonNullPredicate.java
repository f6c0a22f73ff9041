// Stand-in for the host (Forge 47): a predicate on non-null values.
package net.minecraftforge.common.util;

@FunctionalInterface
public interface NonNullPredicate<T> {
    boolean test(T t);
}
