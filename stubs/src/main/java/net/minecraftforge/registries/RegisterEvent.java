// Stand-in for the host (Forge 47): fired on each mod bus once per registry so mods add their entries.
package net.minecraftforge.registries;

import com.mojang.serialization.Lifecycle;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.core.WritableRegistry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

public class RegisterEvent extends Event implements IModBusEvent {
    /** Entries of registries that have no game registry here, by registry then entry id. */
    private static final Map<ResourceLocation, Map<ResourceLocation, Object>> EXTRA = new ConcurrentHashMap<>();

    private final ResourceKey<? extends Registry<?>> registryKey;
    private final Registry<?> registry;

    public RegisterEvent(ResourceKey<? extends Registry<?>> registryKey, Registry<?> registry) {
        this.registryKey = registryKey;
        this.registry = registry;
    }

    static Object extraValue(ResourceKey<? extends Registry<?>> registryKey, ResourceLocation name) {
        Map<ResourceLocation, Object> map = EXTRA.get(registryKey.location());
        return map == null ? null : map.get(name);
    }

    /** Registers the supplied value when this event is for the given registry; does nothing otherwise. */
    public <T> void register(ResourceKey<? extends Registry<T>> registryKey, ResourceLocation name, Supplier<T> valueSupplier) {
        if (this.registryKey.equals(registryKey)) registerValue(name, valueSupplier.get());
    }

    public <T> void register(ResourceKey<? extends Registry<T>> registryKey, Consumer<RegisterHelper<T>> consumer) {
        if (this.registryKey.equals(registryKey)) consumer.accept((name, value) -> registerValue(name, value));
    }

    /** Registers now and returns the value (used by DeferredRegister to bind its handles). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    <T> T registerValue(ResourceLocation name, T value) {
        if (registry != null) {
            ((WritableRegistry) registry).register(ResourceKey.create((ResourceKey) registryKey, name), value, Lifecycle.stable());
        } else {
            EXTRA.computeIfAbsent(registryKey.location(), k -> new ConcurrentHashMap<>()).put(name, value);
        }
        return value;
    }

    public ResourceKey<? extends Registry<?>> getRegistryKey() {
        return registryKey;
    }

    @Override
    public String toString() {
        return "RegisterEvent[" + registryKey.location() + "]";
    }

    @FunctionalInterface
    public interface RegisterHelper<T> {
        void register(ResourceLocation name, T value);

        default void register(String name, T value) {
            register(new ResourceLocation(name), value);
        }

        default void register(ResourceKey<T> key, T value) {
            register(key.location(), value);
        }
    }
}
