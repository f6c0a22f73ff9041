// Stand-in for the host (Minecraft 1.20.1): net.minecraft.client.renderer.entity.EntityRenderDispatcher, finds an entity's renderer (draws nothing).
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import org.joml.Quaternionf;

public class EntityRenderDispatcher {
    public Camera camera;
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
    private EntityRendererProvider.Context context;
    private final Quaternionf cameraOrientation = new Quaternionf();

    public EntityRenderDispatcher() {
    }

    /** Host hook: the context later renderers are built with (see getRenderer). */
    public void setContext(EntityRendererProvider.Context context) {
        this.context = context;
        renderers.clear();
    }

    /**
     * The renderer registered for the entity's type (built on first use from its provider), or
     * null when none is registered or no context has been set.
     */
    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> getRenderer(T entity) {
        EntityType<?> type = entity.getType();
        EntityRenderer<?> renderer = renderers.get(type);
        if (renderer == null && context != null) {
            EntityRendererProvider<?> provider = EntityRenderers.getProvider(type);
            if (provider != null) {
                renderer = provider.create(context);
                renderers.put(type, renderer);
            }
        }
        return (EntityRenderer<? super T>) renderer;
    }

    public Quaternionf cameraOrientation() {
        return cameraOrientation;
    }

    public Quaternionf m_253208_() {
        return cameraOrientation();
    }
}
