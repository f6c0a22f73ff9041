// Stand-in for the host (Minecraft 1.20.1 / Forge 47): net.minecraft.client.model.geom.EntityModelSet, bakes model layers from their definitions.
package net.minecraft.client.model.geom;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import net.minecraft.client.model.IronGolemModel;
import net.minecraft.client.model.ShieldModel;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.server.packs.resources.ResourceManager;

/**
 * Layer definitions come from the vanilla ones known here and from mods (kept by
 * EntityRenderersEvent.RegisterLayerDefinitions). A layer nobody defined bakes to an empty part
 * whose children appear on look-up.
 */
public class EntityModelSet {
    private static final Map<ModelLayerLocation, Supplier<LayerDefinition>> DEFINITIONS = new ConcurrentHashMap<>();

    static {
        DEFINITIONS.put(ModelLayers.IRON_GOLEM, IronGolemModel::createBodyLayer);
        DEFINITIONS.put(ModelLayers.SHIELD, ShieldModel::createLayer);
    }

    private final Map<ModelLayerLocation, LayerDefinition> roots = new ConcurrentHashMap<>();

    /** Keeps a layer definition for later bakes (Forge registers mod layers through this). */
    public static void registerLayerDefinition(ModelLayerLocation location, Supplier<LayerDefinition> supplier) {
        DEFINITIONS.put(location, supplier);
    }

    public ModelPart bakeLayer(ModelLayerLocation location) {
        LayerDefinition definition = roots.get(location);
        if (definition == null) {
            Supplier<LayerDefinition> supplier = DEFINITIONS.get(location);
            if (supplier == null) return ModelPart.empty();
            definition = supplier.get();
            roots.put(location, definition);
        }
        return definition.bakeRoot();
    }

    public ModelPart m_171103_(ModelLayerLocation location) {
        return bakeLayer(location);
    }

    public void onResourceManagerReload(ResourceManager resourceManager) {
        roots.clear();
    }
}
