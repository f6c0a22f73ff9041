// Stand-in for the host (Minecraft 1.20.1): net.minecraft.client.renderer.entity.EntityRenderer, the entity renderer base (draws nothing).
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

/**
 * The host calls the SRG spellings (m_7392_, m_5478_, ...); each routes to its readable spelling,
 * so a subclass may override either one.
 */
public abstract class EntityRenderer<T extends Entity> {
    /** Returned by getTextureLocation when a renderer names no texture. */
    public static final ResourceLocation MISSING_TEXTURE = new ResourceLocation("minecraft", "missingno");

    /**
     * Keeps the context's dispatcher, under two field names, and font; rendering and name tags
     * draw nothing here.
     */
    protected final EntityRenderDispatcher entityRenderDispatcher;
    public final EntityRenderDispatcher f_114476_;
    public float f_114477_;
    public float f_114478_ = 1.0F;
    private final Font font;

    public EntityRenderer(EntityRendererProvider.Context context) {
        this.entityRenderDispatcher = context.getEntityRenderDispatcher();
        this.f_114476_ = this.entityRenderDispatcher;
        this.font = context.getFont();
    }

    public void m_7392_(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        render(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    /** Draws nothing. */
    public void render(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
    }

    public ResourceLocation m_5478_(T entity) {
        return getTextureLocation(entity);
    }

    /**
     * Abstract in the game; here a fixed missing texture.
     */
    public ResourceLocation getTextureLocation(T entity) {
        return MISSING_TEXTURE;
    }

    public boolean m_6512_(T entity) {
        return shouldShowName(entity);
    }

    /**
     * Always false here; the game checks the entity's own flag and custom name.
     */
    public boolean shouldShowName(T entity) {
        return false;
    }

    public void m_7649_(T entity, Component displayName, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        renderNameTag(entity, displayName, poseStack, buffer, packedLight);
    }

    /** Draws nothing. */
    public void renderNameTag(T entity, Component displayName, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
    }

    public Font getFont() {
        return font;
    }

    public EntityRenderDispatcher getDispatcher() {
        return entityRenderDispatcher;
    }
}
