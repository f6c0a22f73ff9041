/*
 * Draws the corpse projectile as the item it carries, lifted, spun around the vertical axis and
 * gently pulsing in size, then hands off to the base renderer.
 */
package ru.renvovia.mmorpg.client.render

import com.mojang.blaze3d.vertex.PoseStack
import com.mojang.math.Axis

import net.minecraft.client.renderer.MultiBufferSource
import net.minecraft.client.renderer.entity.EntityRenderer
import net.minecraft.client.renderer.entity.EntityRendererProvider
import net.minecraft.client.renderer.entity.ItemRenderer
import net.minecraft.client.renderer.texture.OverlayTexture
import net.minecraft.client.renderer.texture.TextureAtlas
import net.minecraft.resources.ResourceLocation
import net.minecraft.util.Mth
import net.minecraft.world.item.ItemDisplayContext

import ru.renvovia.mmorpg.core.entity.CorpseProjectileEntity

/**
 * Снаряд-труп рисуется как вращающийся и слегка пульсирующий предмет.
 */
class CorpseProjectileRenderer(ctx: EntityRendererProvider.Context) :
    EntityRenderer<CorpseProjectileEntity>(ctx) {
    private val itemRenderer: ItemRenderer = ctx.itemRenderer

    override fun getTextureLocation(entity: CorpseProjectileEntity): ResourceLocation =
        TextureAtlas.LOCATION_BLOCKS

    override fun render(
        entity: CorpseProjectileEntity,
        entityYaw: Float,
        partialTick: Float,
        poseStack: PoseStack,
        buffer: MultiBufferSource,
        packedLight: Int,
    ) {
        poseStack.pushPose()
        poseStack.translate(0.0, 0.28, 0.0)
        val age = entity.tickCount + partialTick
        // At 12 degrees per tick, one full turn takes 30 ticks. partialTick keeps the spin smooth
        // between ticks.
        poseStack.mulPose(Axis.YP.rotationDegrees(age * 12f))
        // The sine term swings ±0.06, so the final scale moves between 0.8×0.94 = 0.752 and
        // 0.8×1.06 = 0.848.
        val pulse = 1f + Mth.sin(age * 0.55f) * 0.06f
        val scale = CORPSE_SCALE * pulse
        poseStack.scale(scale, scale, scale)
        // The entity id is passed as the seed, so a randomized item model keeps a fixed look for
        // each projectile.
        itemRenderer.renderStatic(
            entity.item,
            ItemDisplayContext.GROUND,
            packedLight,
            OverlayTexture.NO_OVERLAY,
            poseStack,
            buffer,
            entity.level(),
            entity.id,
        )
        // Popping before super means the base render is not affected by the lift, spin or scale.
        poseStack.popPose()
        super.render(entity, entityYaw, partialTick, poseStack, buffer, packedLight)
    }

    companion object {
        private const val CORPSE_SCALE = 0.8f
    }
}
