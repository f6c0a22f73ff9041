// Stand-in for the host (Minecraft 1.20.1): net.minecraft.client.renderer.entity.LivingEntityRenderer, a model-based renderer with layers (draws nothing).
package net.minecraft.client.renderer.entity;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

/**
 * Holds the model and its layers; drawing, scaling and the layers themselves do nothing here.
 */
public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T>
        implements RenderLayerParent<T, M> {
    /** The model in use (renderers may swap it, e.g. wide/slim player models). */
    public M f_115290_;
    protected final List<RenderLayer<T, M>> layers = new ArrayList<>();
    public final List<RenderLayer<T, M>> f_115291_ = layers;

    public LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.f_115290_ = model;
        this.f_114477_ = shadowRadius;
    }

    public final boolean addLayer(RenderLayer<T, M> layer) {
        return layers.add(layer);
    }

    public final boolean m_115326_(RenderLayer<T, M> layer) {
        return addLayer(layer);
    }

    /** The layers added so far, in order. */
    public List<RenderLayer<T, M>> getLayers() {
        return List.copyOf(layers);
    }

    @Override
    public M getModel() {
        return f_115290_;
    }

    @Override
    public ResourceLocation getTextureLocation(T entity) {
        return super.getTextureLocation(entity);
    }

    public void m_7546_(T entity, PoseStack poseStack, float partialTick) {
        scale(entity, poseStack, partialTick);
    }

    public void scale(T entity, PoseStack poseStack, float partialTick) {
    }

    public RenderType m_7225_(T entity, boolean bodyVisible, boolean translucent, boolean glowing) {
        return getRenderType(entity, bodyVisible, translucent, glowing);
    }

    /**
     * Glowing is ignored, so this gives null where the game gives an outline type, and translucent
     * gives entityTranslucentCull rather than the game's item-entity variant.
     */
    public RenderType getRenderType(T entity, boolean bodyVisible, boolean translucent, boolean glowing) {
        ResourceLocation texture = m_5478_(entity);
        if (translucent) return RenderType.entityTranslucentCull(texture);
        if (bodyVisible) return f_115290_.renderType(texture);
        return null;
    }
}
