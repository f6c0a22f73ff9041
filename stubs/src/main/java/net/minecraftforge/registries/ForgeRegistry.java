// Stand-in for the host (Forge 47): an IForgeRegistry backed by the game registry of the same key (BuiltInRegistries).
package net.minecraftforge.registries;

import com.mojang.serialization.Lifecycle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import net.minecraft.core.DefaultedRegistry;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.WritableRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Keeps no entries of its own: each call looks up the game registry of the same key in
 * BuiltInRegistries and forwards to it, throwing IllegalStateException when none exists, unlike
 * Forge's class, which holds its own id and name maps. A name without a colon passed to register
 * gets the active mod namespace.
 */
public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final ResourceKey<Registry<V>> key;

    public ForgeRegistry(ResourceKey<Registry<V>> key) {
        this.key = key;
    }

    /** The game registry behind this view. */
    public Registry<V> vanilla() {
        Registry<V> registry = BuiltInRegistries.get(key);
        if (registry == null) throw new IllegalStateException("No game registry " + key.location());
        return registry;
    }

    @Override
    public ResourceKey<Registry<V>> getRegistryKey() {
        return key;
    }

    @Override
    public ResourceLocation getRegistryName() {
        return key.location();
    }

    @Override
    public void register(String name, V value) {
        register(name.contains(":") ? new ResourceLocation(name)
                : new ResourceLocation(net.minecraftforge.fml.ModLoadingContext.get().getActiveNamespace(), name), value);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void register(ResourceLocation name, V value) {
        ((WritableRegistry<V>) vanilla()).register(ResourceKey.create(key, name), value, Lifecycle.stable());
    }

    @Override
    public boolean containsKey(ResourceLocation name) {
        return vanilla().containsKey(name);
    }

    @Override
    public boolean containsValue(V value) {
        return vanilla().getKey(value) != null;
    }

    @Override
    public boolean isEmpty() {
        return vanilla().keySet().isEmpty();
    }

    @Override
    public V getValue(ResourceLocation name) {
        return vanilla().get(name);
    }

    @Override
    public ResourceLocation getKey(V value) {
        Registry<V> registry = vanilla();
        ResourceLocation id = registry.getKey(value);
        if (id != null && registry instanceof DefaultedRegistry<V> && !registry.containsKey(id)) return null;
        return id;
    }

    @Override
    public ResourceLocation getDefaultKey() {
        return vanilla() instanceof DefaultedRegistry<V> d ? d.getDefaultKey() : null;
    }

    @Override
    public Optional<ResourceKey<V>> getResourceKey(V value) {
        return vanilla().getResourceKey(value);
    }

    @Override
    public Set<ResourceLocation> getKeys() {
        return vanilla().keySet();
    }

    @Override
    public Collection<V> getValues() {
        Collection<V> out = new ArrayList<>();
        for (V v : vanilla()) out.add(v);
        return out;
    }

    @Override
    public Set<Map.Entry<ResourceKey<V>, V>> getEntries() {
        return vanilla().entrySet();
    }

    @Override
    public Optional<Holder<V>> getHolder(ResourceKey<V> entryKey) {
        return vanilla().getHolder(entryKey).map(h -> h);
    }

    @Override
    public Optional<Holder<V>> getHolder(ResourceLocation location) {
        return getHolder(ResourceKey.create(key, location));
    }

    @Override
    public Optional<Holder<V>> getHolder(V value) {
        return getResourceKey(value).flatMap(this::getHolder);
    }

    @Override
    public Iterator<V> iterator() {
        return vanilla().iterator();
    }

    @Override
    public String toString() {
        return "ForgeRegistry[" + key.location() + "]";
    }
}
