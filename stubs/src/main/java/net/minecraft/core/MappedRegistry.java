// Stand-in for the host (Minecraft 1.20.1): the map-backed registry every registry of the stand-in uses.
package net.minecraft.core;

import com.mojang.serialization.Lifecycle;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class MappedRegistry<T> implements WritableRegistry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Lifecycle registryLifecycle;
    private final List<Holder.Reference<T>> byId = new ArrayList<>();
    private final Map<T, Integer> toId = new IdentityHashMap<>();
    private final Map<ResourceLocation, Holder.Reference<T>> byLocation = new LinkedHashMap<>();
    private final Map<ResourceKey<T>, Holder.Reference<T>> byKey = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final Map<TagKey<T>, HolderSet.Named<T>> tags = new LinkedHashMap<>();
    private Runnable beforeLookup;

    public MappedRegistry(ResourceKey<? extends Registry<T>> key, Lifecycle lifecycle) {
        this(key, lifecycle, false);
    }

    public MappedRegistry(ResourceKey<? extends Registry<T>> key, Lifecycle lifecycle, boolean hasIntrusiveHolders) {
        this.key = key;
        // hasIntrusiveHolders is ignored here, so registering never needs a holder made
        // beforehand. In Minecraft, true makes registerMapping expect an intrusive holder for the
        // value and fail without one.
        this.registryLifecycle = lifecycle;
    }

    /** Stand-in hook: runs once before the first look-up (used to load the vanilla constants). */
    public void onFirstLookup(Runnable hook) {
        this.beforeLookup = hook;
    }

    protected final void lookup() {
        Runnable hook = beforeLookup;
        if (hook != null) {
            // The hook is cleared before it runs, so look-ups it makes itself do not start it
            // again. Minecraft's registry has no such hook.
            beforeLookup = null;
            hook.run();
        }
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    public Lifecycle registryLifecycle() {
        return registryLifecycle;
    }

    @Override
    public synchronized Holder.Reference<T> registerMapping(int id, ResourceKey<T> entryKey, T value, Lifecycle lifecycle) {
        // This stub has no frozen state, and it keeps no per-entry lifecycle nor adds the
        // lifecycle argument to registryLifecycle. Minecraft rejects writes to a frozen registry
        // and folds each entry's lifecycle into the registry's.
        if (value == null) throw new NullPointerException("Null value for " + entryKey + " in " + key);
        Holder.Reference<T> ref = byKey.get(entryKey);
        if (ref != null) {
            // Re-registration under the same key replaces the value, keeping the id.
            T old = ref.isBound() ? ref.value() : null;
            if (old != null) {
                byValue.remove(old);
                Integer oldId = toId.remove(old);
                if (oldId != null) toId.put(value, oldId);
            }
            ref.bindValue(value);
            byValue.put(value, ref);
            return ref;
        }
        ref = Holder.Reference.createStandAlone(this, entryKey);
        ref.bindValue(value);
        while (byId.size() <= id) byId.add(null);
        byId.set(id, ref);
        toId.put(value, id);
        byLocation.put(entryKey.location(), ref);
        byKey.put(entryKey, ref);
        byValue.put(value, ref);
        return ref;
    }

    @Override
    public synchronized Holder.Reference<T> register(ResourceKey<T> entryKey, T value, Lifecycle lifecycle) {
        Holder.Reference<T> existing = byKey.get(entryKey);
        int id = existing != null && existing.isBound() ? toId.getOrDefault(existing.value(), byId.size()) : byId.size();
        return registerMapping(id, entryKey, value, lifecycle);
    }

    /** Stand-in convenience: register under a location of this registry. */
    public Holder.Reference<T> register(ResourceLocation location, T value) {
        return register(ResourceKey.create(key, location), value, Lifecycle.stable());
    }

    @Override
    public boolean isEmpty() {
        // Unlike the other reads this skips lookup(), so it can report empty before the hook has
        // added its entries.
        return byKey.isEmpty();
    }

    @Override
    public ResourceLocation getKey(T value) {
        lookup();
        Holder.Reference<T> ref = byValue.get(value);
        return ref == null ? null : ref.key().location();
    }

    @Override
    public Optional<ResourceKey<T>> getResourceKey(T value) {
        lookup();
        Holder.Reference<T> ref = byValue.get(value);
        return ref == null ? Optional.empty() : Optional.of(ref.key());
    }

    @Override
    public int getId(T value) {
        lookup();
        Integer id = toId.get(value);
        return id == null ? -1 : id;
    }

    @Override
    public T byId(int id) {
        lookup();
        if (id < 0 || id >= byId.size()) return null;
        Holder.Reference<T> ref = byId.get(id);
        return ref == null ? null : ref.value();
    }

    @Override
    public int size() {
        lookup();
        return byKey.size();
    }

    @Override
    public T get(ResourceKey<T> entryKey) {
        lookup();
        Holder.Reference<T> ref = entryKey == null ? null : byKey.get(entryKey);
        return ref == null ? null : ref.value();
    }

    @Override
    public T get(ResourceLocation location) {
        lookup();
        Holder.Reference<T> ref = location == null ? null : byLocation.get(location);
        return ref == null ? null : ref.value();
    }

    @Override
    public Set<ResourceLocation> keySet() {
        lookup();
        return Collections.unmodifiableSet(byLocation.keySet());
    }

    @Override
    public Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
        lookup();
        Set<Map.Entry<ResourceKey<T>, T>> out = new LinkedHashSet<>();
        for (Map.Entry<ResourceKey<T>, Holder.Reference<T>> e : byKey.entrySet()) {
            out.add(new AbstractMap.SimpleImmutableEntry<>(e.getKey(), e.getValue().value()));
        }
        return Collections.unmodifiableSet(out);
    }

    @Override
    public Set<ResourceKey<T>> registryKeySet() {
        lookup();
        return Collections.unmodifiableSet(byKey.keySet());
    }

    @Override
    public boolean containsKey(ResourceLocation location) {
        lookup();
        return byLocation.containsKey(location);
    }

    @Override
    public boolean containsKey(ResourceKey<T> entryKey) {
        lookup();
        return byKey.containsKey(entryKey);
    }

    @Override
    public Iterator<T> iterator() {
        lookup();
        List<T> values = new ArrayList<>(byKey.size());
        for (Holder.Reference<T> ref : byKey.values()) values.add(ref.value());
        return values.iterator();
    }

    @Override
    public Stream<T> stream() {
        lookup();
        List<T> values = new ArrayList<>(byKey.size());
        for (Holder.Reference<T> ref : byKey.values()) values.add(ref.value());
        return values.stream();
    }

    @Override
    public Optional<Holder.Reference<T>> getHolder(int id) {
        lookup();
        return id < 0 || id >= byId.size() ? Optional.empty() : Optional.ofNullable(byId.get(id));
    }

    @Override
    public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> entryKey) {
        lookup();
        return Optional.ofNullable(byKey.get(entryKey));
    }

    @Override
    public Holder<T> wrapAsHolder(T value) {
        lookup();
        Holder.Reference<T> ref = byValue.get(value);
        return ref != null ? ref : Holder.direct(value);
    }

    @Override
    public Stream<Holder.Reference<T>> holders() {
        lookup();
        return new ArrayList<>(byKey.values()).stream();
    }

    @Override
    public Optional<HolderSet.Named<T>> getTag(TagKey<T> tag) {
        lookup();
        return Optional.ofNullable(tags.get(tag));
    }

    @Override
    public synchronized HolderSet.Named<T> getOrCreateTag(TagKey<T> tag) {
        lookup();
        return tags.computeIfAbsent(tag, HolderSet.Named::new);
    }

    @Override
    public Stream<TagKey<T>> getTagNames() {
        lookup();
        return new ArrayList<>(tags.keySet()).stream();
    }

    @Override
    public synchronized void bindTags(Map<TagKey<T>, List<Holder<T>>> newTags) {
        Map<Holder.Reference<T>, List<TagKey<T>>> perHolder = new IdentityHashMap<>();
        for (Holder.Reference<T> ref : byKey.values()) perHolder.put(ref, new ArrayList<>());
        for (Map.Entry<TagKey<T>, List<Holder<T>>> e : newTags.entrySet()) {
            for (Holder<T> h : e.getValue()) {
                // Direct holders and references from other registries are skipped here without
                // error, yet they are still bound into the named set below. Minecraft throws
                // IllegalStateException for either.
                if (h instanceof Holder.Reference<T> ref && perHolder.containsKey(ref)) perHolder.get(ref).add(e.getKey());
            }
        }
        for (Map.Entry<Holder.Reference<T>, List<TagKey<T>>> e : perHolder.entrySet()) e.getKey().bindTags(e.getValue());
        for (Map.Entry<TagKey<T>, List<Holder<T>>> e : newTags.entrySet()) {
            tags.computeIfAbsent(e.getKey(), HolderSet.Named::new).bind(e.getValue());
        }
    }

    /** Stand-in convenience: adds values to a tag, keeping the tags already bound. */
    @SafeVarargs
    public final void addToTag(TagKey<T> tag, T... values) {
        Map<TagKey<T>, List<Holder<T>>> all = new HashMap<>();
        for (Map.Entry<TagKey<T>, HolderSet.Named<T>> e : tags.entrySet()) {
            all.put(e.getKey(), new ArrayList<>(e.getValue().stream().toList()));
        }
        List<Holder<T>> list = all.computeIfAbsent(tag, k -> new ArrayList<>());
        for (T value : values) {
            Holder.Reference<T> ref = byValue.get(value);
            if (ref != null && !list.contains(ref)) list.add(ref);
        }
        bindTags(all);
    }

    @Override
    public synchronized void resetTags() {
        for (HolderSet.Named<T> set : tags.values()) set.bind(List.of());
        for (Holder.Reference<T> ref : byKey.values()) ref.bindTags(List.of());
    }

    @Override
    public String toString() {
        return "Registry[" + key + " (" + registryLifecycle + ")]";
    }
}
