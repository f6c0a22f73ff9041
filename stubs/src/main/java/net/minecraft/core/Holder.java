// Stand-in for the host (Minecraft 1.20.1): a reference to a registry value (direct or by key, with its tags).
package net.minecraft.core;

import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
    T value();

    boolean isBound();

    boolean is(ResourceLocation location);

    default boolean m_203373_(ResourceLocation location) {
        return is(location);
    }

    boolean is(ResourceKey<T> key);

    default boolean m_203565_(ResourceKey<T> key) {
        return is(key);
    }

    boolean is(Predicate<ResourceKey<T>> predicate);

    boolean is(TagKey<T> tag);

    default boolean m_203656_(TagKey<T> tag) {
        return is(tag);
    }

    Stream<TagKey<T>> tags();

    Optional<ResourceKey<T>> unwrapKey();

    default Optional<ResourceKey<T>> m_203543_() {
        return unwrapKey();
    }

    Kind kind();

    static <T> Holder<T> direct(T value) {
        return new Direct<>(value);
    }

    enum Kind {
        REFERENCE,
        DIRECT
    }

    /** A value held directly, outside any registry. */
    record Direct<T>(T value) implements Holder<T> {
        @Override
        public boolean isBound() {
            return true;
        }

        @Override
        public boolean is(ResourceLocation location) {
            return false;
        }

        @Override
        public boolean is(ResourceKey<T> key) {
            return false;
        }

        @Override
        public boolean is(Predicate<ResourceKey<T>> predicate) {
            return false;
        }

        @Override
        public boolean is(TagKey<T> tag) {
            return false;
        }

        @Override
        public Stream<TagKey<T>> tags() {
            return Stream.of();
        }

        @Override
        public Optional<ResourceKey<T>> unwrapKey() {
            return Optional.empty();
        }

        @Override
        public Kind kind() {
            return Kind.DIRECT;
        }
    }

    /** A registry entry: its key, its value once bound, and the tags it belongs to. */
    class Reference<T> implements Holder<T> {
        private final Registry<T> owner;
        private ResourceKey<T> key;
        private T value;
        private Set<TagKey<T>> tags = Set.of();

        protected Reference(Registry<T> owner, ResourceKey<T> key, T value) {
            this.owner = owner;
            this.key = key;
            this.value = value;
        }

        public static <T> Reference<T> createStandAlone(Registry<T> owner, ResourceKey<T> key) {
            return new Reference<>(owner, key, null);
        }

        public ResourceKey<T> key() {
            if (key == null) throw new IllegalStateException("Trying to access unbound value '" + value + "' from registry " + owner);
            return key;
        }

        public Registry<T> owner() {
            return owner;
        }

        @Override
        public T value() {
            if (value == null) throw new IllegalStateException("Trying to access unbound value '" + key + "' from registry " + owner);
            return value;
        }

        @Override
        public boolean isBound() {
            return key != null && value != null;
        }

        @Override
        public boolean is(ResourceLocation location) {
            // Without a key this answers false. Minecraft's Reference reads the key through key()
            // in its is checks, which throws IllegalStateException when the key is unbound.
            return key != null && key.location().equals(location);
        }

        @Override
        public boolean is(ResourceKey<T> other) {
            // Compares the raw field, so a null key matches a null argument. Minecraft calls key()
            // first and throws instead.
            return key == other;
        }

        @Override
        public boolean is(Predicate<ResourceKey<T>> predicate) {
            return key != null && predicate.test(key);
        }

        @Override
        public boolean is(TagKey<T> tag) {
            return tags.contains(tag);
        }

        @Override
        public Stream<TagKey<T>> tags() {
            return tags.stream();
        }

        @Override
        public Optional<ResourceKey<T>> unwrapKey() {
            // Gives an empty Optional when the key is missing. Minecraft wraps key() and so throws
            // there.
            return Optional.ofNullable(key);
        }

        @Override
        public Kind kind() {
            return Kind.REFERENCE;
        }

        public void bindValue(T value) {
            this.value = value;
        }

        public void bindTags(java.util.Collection<TagKey<T>> tags) {
            this.tags = Set.copyOf(tags);
        }

        @Override
        public String toString() {
            return "Reference{" + key + "=" + value + "}";
        }
    }
}
