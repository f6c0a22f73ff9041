// Stand-in for the host (Minecraft 1.20.1): net.minecraft.client.renderer.entity.EntityRenderers, the renderer providers by entity type.
package net.minecraft.client.renderer.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

/**
 * Maps each entity type to its renderer provider; registering a type again replaces its earlier
 * provider.
 */
public class EntityRenderers {
    private static final Map<EntityType<?>, EntityRendererProvider<?>> PROVIDERS = new LinkedHashMap<>();

    private EntityRenderers() {
    }

    public static synchronized <T extends Entity> void register(EntityType<? extends T> type, EntityRendererProvider<T> provider) {
        PROVIDERS.put(type, provider);
    }

    public static synchronized EntityRendererProvider<?> getProvider(EntityType<?> type) {
        return PROVIDERS.get(type);
    }

    public static synchronized Map<EntityType<?>, EntityRendererProvider<?>> providers() {
        return Map.copyOf(PROVIDERS);
    }

}
