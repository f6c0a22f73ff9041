// Stand-in for the host (Minecraft 1.20.1): a mapped registry answering its default entry for unknown ids.
package net.minecraft.core;

import com.mojang.serialization.Lifecycle;
import java.util.Optional;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class DefaultedMappedRegistry<T> extends MappedRegistry<T> implements DefaultedRegistry<T> {
    private final ResourceLocation defaultKey;

    public DefaultedMappedRegistry(String defaultKey, ResourceKey<? extends Registry<T>> key, Lifecycle lifecycle, boolean hasIntrusiveHolders) {
        super(key, lifecycle, hasIntrusiveHolders);
        this.defaultKey = new ResourceLocation(defaultKey);
    }

    @Override
    public ResourceLocation getDefaultKey() {
        return defaultKey;
    }

    private T defaultValue() {
        return super.get(defaultKey);
    }

    @Override
    public ResourceLocation getKey(T value) {
        ResourceLocation location = super.getKey(value);
        return location == null ? defaultKey : location;
    }

    @Override
    public int getId(T value) {
        int id = super.getId(value);
        return id == -1 ? super.getId(defaultValue()) : id;
    }

    @Override
    public T get(ResourceLocation location) {
        T value = super.get(location);
        return value == null ? defaultValue() : value;
    }

    @Override
    public Optional<T> getOptional(ResourceLocation location) {
        return Optional.ofNullable(super.get(location));
    }

    @Override
    public T byId(int id) {
        T value = super.byId(id);
        return value == null ? defaultValue() : value;
    }
}
