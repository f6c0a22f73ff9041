// Stand-in for the host (Forge 47): a handle on a registry entry, filled once the entry is registered.
package net.minecraftforge.registries;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Resolves lazily on every query: first the bound value, then values RegisterEvent kept for
 * registries with no game registry, then the game registry in BuiltInRegistries, caching any value
 * found. Forge's class is instead filled in by its registry when entries are registered. The modid
 * arguments of create are ignored here, and equality uses only the entry id and the registry key.
 */
public final class RegistryObject<T> implements Supplier<T> {
    private final ResourceLocation name;
    private final ResourceKey<? extends Registry<?>> registryKey;
    private volatile T value;

    private RegistryObject(ResourceLocation name, ResourceKey<? extends Registry<?>> registryKey) {
        this.name = name;
        this.registryKey = registryKey;
    }

    public static <T, U extends T> RegistryObject<U> create(ResourceLocation name, IForgeRegistry<T> registry) {
        return new RegistryObject<>(name, registry.getRegistryKey());
    }

    public static <T, U extends T> RegistryObject<U> create(ResourceLocation name, ResourceKey<? extends Registry<T>> registryKey, String modid) {
        return new RegistryObject<>(name, registryKey);
    }

    public static <T, U extends T> RegistryObject<U> create(ResourceLocation name, ResourceLocation registryName, String modid) {
        return new RegistryObject<>(name, ResourceKey.createRegistryKey(registryName));
    }

    /** Binds the registered value (DeferredRegister calls this while RegisterEvent runs). */
    void bind(T registered) {
        this.value = registered;
    }

    /** The value, looked up in its registry when not bound yet; null when not registered. */
    @SuppressWarnings("unchecked")
    private T lookup() {
        T v = value;
        if (v != null) return v;
        Object found = RegisterEvent.extraValue(registryKey, name);
        if (found == null) {
            Registry<?> registry = BuiltInRegistries.get((ResourceKey) registryKey);
            if (registry != null && registry.containsKey(name)) found = registry.get(name);
        }
        if (found != null) value = (T) found;
        return (T) found;
    }

    /** The registered value; throws NullPointerException before the entry is registered. */
    @Override
    public T get() {
        T v = lookup();
        Objects.requireNonNull(v, () -> "Registry Object not present: " + name);
        return v;
    }

    public ResourceLocation getId() {
        return name;
    }

    @SuppressWarnings("unchecked")
    public ResourceKey<T> getKey() {
        return ResourceKey.create((ResourceKey<? extends Registry<T>>) (ResourceKey<?>) registryKey, name);
    }

    public boolean isPresent() {
        return lookup() != null;
    }

    public void ifPresent(Consumer<? super T> consumer) {
        T v = lookup();
        if (v != null) consumer.accept(v);
    }

    public Optional<T> filter(Predicate<? super T> predicate) {
        T v = lookup();
        return v != null && predicate.test(v) ? Optional.of(v) : Optional.empty();
    }

    public <U> Optional<U> map(Function<? super T, ? extends U> mapper) {
        T v = lookup();
        return v == null ? Optional.empty() : Optional.ofNullable(mapper.apply(v));
    }

    public <U> Optional<U> flatMap(Function<? super T, Optional<U>> mapper) {
        T v = lookup();
        return v == null ? Optional.empty() : mapper.apply(v);
    }

    public T orElse(T other) {
        T v = lookup();
        return v != null ? v : other;
    }

    public T orElseGet(Supplier<? extends T> other) {
        T v = lookup();
        return v != null ? v : other.get();
    }

    public <X extends Throwable> T orElseThrow(Supplier<? extends X> exceptionSupplier) throws X {
        T v = lookup();
        if (v == null) throw exceptionSupplier.get();
        return v;
    }

    @SuppressWarnings("unchecked")
    public Optional<Holder<T>> getHolder() {
        Registry<T> registry = BuiltInRegistries.get((ResourceKey<? extends Registry<T>>) (ResourceKey<?>) registryKey);
        if (registry == null) return Optional.empty();
        return registry.getHolder(getKey()).map(h -> h);
    }

    public Optional<T> asOptional() {
        return Optional.ofNullable(lookup());
    }

    @Override
    public boolean equals(Object obj) {
        return this == obj || (obj instanceof RegistryObject<?> other && other.name.equals(name) && other.registryKey.equals(registryKey));
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, registryKey);
    }

    @Override
    public String toString() {
        return "RegistryObject[" + registryKey.location() + " / " + name + "]";
    }
}
