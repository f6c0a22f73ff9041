// Stand-in for the host (Forge 47): net.minecraftforge.client.event.EntityRenderersEvent, registration of entity renderers and model layers.
package net.minecraftforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

public abstract class EntityRenderersEvent extends Event implements IModBusEvent {
    protected EntityRenderersEvent() {
    }

    /**
     * Model layers being defined. Each definition is kept here and in EntityModelSet, whose
     * bakeLayer then builds it.
     */
    public static class RegisterLayerDefinitions extends EntityRenderersEvent {
        private final Map<ModelLayerLocation, Supplier<LayerDefinition>> definitions = new LinkedHashMap<>();

        public void registerLayerDefinition(ModelLayerLocation layerLocation, Supplier<LayerDefinition> supplier) {
            definitions.put(layerLocation, supplier);
            EntityModelSet.registerLayerDefinition(layerLocation, supplier);
        }

        /** The definitions registered through this event. */
        public Map<ModelLayerLocation, Supplier<LayerDefinition>> getDefinitions() {
            return Map.copyOf(definitions);
        }
    }

    /**
     * Entity renderer providers being registered. Each is kept here (by entity type) and in
     * EntityRenderers, from which EntityRenderDispatcher builds renderers.
     */
    public static class RegisterRenderers extends EntityRenderersEvent {
        private final Map<EntityType<?>, EntityRendererProvider<?>> renderers = new LinkedHashMap<>();

        public <T extends Entity> void registerEntityRenderer(EntityType<? extends T> entityType,
                EntityRendererProvider<T> entityRendererProvider) {
            renderers.put(entityType, entityRendererProvider);
            EntityRenderers.register(entityType, entityRendererProvider);
        }

        /** The providers registered through this event, by entity type. */
        public Map<EntityType<?>, EntityRendererProvider<?>> getRenderers() {
            return Map.copyOf(renderers);
        }

        public EntityRendererProvider<?> getRenderer(EntityType<?> entityType) {
            return renderers.get(entityType);
        }
    }
}
