// Stand-in for the host (Minecraft 1.20.1): access to a set of registries by registry key.
package net.minecraft.core;

import com.mojang.serialization.Lifecycle;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

public interface RegistryAccess {
    Frozen EMPTY = new ImmutableRegistryAccess(Map.of()).freeze();
    Frozen f_243945_ = EMPTY;

    /**
     * Stand-in: the registries of the running game, i.e. every built-in registry plus the
     * data-driven ones (damage types, biomes, structures, dimensions...), which are created empty
     * on first use and filled by whoever provides their entries. Levels and the server answer it.
     */
    Frozen HOST = new HostRegistryAccess();

    <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key);

    default <E> Optional<Registry<E>> m_6632_(ResourceKey<? extends Registry<? extends E>> key) {
        return registry(key);
    }

    default <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
        return this.<E>registry(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key));
    }

    default <E> Registry<E> m_175515_(ResourceKey<? extends Registry<? extends E>> key) {
        return registryOrThrow(key);
    }

    Stream<RegistryEntry<?>> registries();

    /**
     * Copies the current registries into a fixed map but calls no freeze on the registries
     * themselves, unlike the game's freeze, which also freezes each registry it holds.
     */
    default Frozen freeze() {
        Map<ResourceKey<? extends Registry<?>>, Registry<?>> map = new LinkedHashMap<>();
        registries().forEach(e -> map.put(e.key(), e.value()));
        return new ImmutableRegistryAccess(map).freeze();
    }

    static Frozen fromRegistryOfRegistries(Registry<? extends Registry<?>> registries) {
        return new Frozen() {
            @Override
            @SuppressWarnings({"unchecked", "rawtypes"})
            public <T> Optional<Registry<T>> registry(ResourceKey<? extends Registry<? extends T>> key) {
                Registry<Registry<T>> all = (Registry) registries;
                return all.getOptional((ResourceKey) key);
            }

            @Override
            @SuppressWarnings({"unchecked", "rawtypes"})
            public Stream<RegistryEntry<?>> registries() {
                return registries.entrySet().stream().map(e -> new RegistryEntry((ResourceKey) e.getKey(), (Registry) e.getValue()));
            }
        };
    }

    /** A frozen registry access: its set of registries no longer changes. */
    interface Frozen extends RegistryAccess {
        @Override
        default Frozen freeze() {
            return this;
        }
    }

    record RegistryEntry<T>(ResourceKey<? extends Registry<T>> key, Registry<T> value) {
    }

    /** A registry access over a fixed map of registries. */
    class ImmutableRegistryAccess implements RegistryAccess {
        private final Map<? extends ResourceKey<? extends Registry<?>>, ? extends Registry<?>> registries;

        public ImmutableRegistryAccess(Map<? extends ResourceKey<? extends Registry<?>>, ? extends Registry<?>> registries) {
            this.registries = Map.copyOf(registries);
        }

        @Override
        @SuppressWarnings("unchecked")
        public <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key) {
            return Optional.ofNullable((Registry<E>) registries.get(key));
        }

        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public Stream<RegistryEntry<?>> registries() {
            return registries.entrySet().stream().map(e -> new RegistryEntry((ResourceKey) e.getKey(), (Registry) e.getValue()));
        }

        @Override
        public Frozen freeze() {
            ImmutableRegistryAccess self = this;
            return new Frozen() {
                @Override
                public <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key) {
                    return self.registry(key);
                }

                @Override
                public Stream<RegistryEntry<?>> registries() {
                    return self.registries();
                }
            };
        }
    }

    /** See {@link RegistryAccess#HOST}. */
    final class HostRegistryAccess implements Frozen {
        private final Map<ResourceKey<?>, Registry<?>> dynamic = new LinkedHashMap<>();

        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public synchronized <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key) {
            Registry<E> builtIn = (Registry<E>) BuiltInRegistries.REGISTRY.get((ResourceKey) key);
            if (builtIn != null) return Optional.of(builtIn);
            // Any key that is not a built-in registry gets a new empty registry on its first
            // request, so this never answers empty and registryOrThrow never throws; the game's
            // registry access gives empty for a registry it does not hold.
            return Optional.of((Registry<E>) dynamic.computeIfAbsent(key, k -> new MappedRegistry<>((ResourceKey) k, Lifecycle.stable())));
        }

        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public synchronized Stream<RegistryEntry<?>> registries() {
            Stream<RegistryEntry<?>> builtIn = fromRegistryOfRegistries(BuiltInRegistries.REGISTRY).registries();
            Stream<RegistryEntry<?>> data = dynamic.entrySet().stream().map(e -> new RegistryEntry((ResourceKey) e.getKey(), (Registry) e.getValue()));
            return Stream.concat(builtIn, data.toList().stream());
        }
    }
}
