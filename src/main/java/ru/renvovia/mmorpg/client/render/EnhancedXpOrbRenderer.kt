/*
 * Draws the enhanced experience orb as one sprite through blitBillboard, always at the fixed light
 * 0xF000F0 instead of the light passed in. The texture location is built once and shared by
 * m_5478_ and the draw call.
 */
package ru.renvovia.mmorpg.client.render

import com.mojang.blaze3d.vertex.PoseStack
import net.minecraft.client.renderer.MultiBufferSource
import net.minecraft.client.renderer.entity.EntityRenderer
import net.minecraft.client.renderer.entity.EntityRendererProvider
import net.minecraft.resources.ResourceLocation
import ru.renvovia.mmorpg.Morpg
import ru.renvovia.mmorpg.core.entity.EnhancedXpOrbEntity

class EnhancedXpOrbRenderer(ctx: EntityRendererProvider.Context) : EntityRenderer<EnhancedXpOrbEntity>(ctx) {

    /** Спрайт сферы опыта, создаётся один раз. */
    private val spriteLoc: ResourceLocation = Morpg.mod("textures/entity/enhanced_xp.png")

    override fun m_5478_(entity: EnhancedXpOrbEntity): ResourceLocation = spriteLoc

    override fun m_7392_(
        entity: EnhancedXpOrbEntity,
        yaw: Float,
        partialTicks: Float,
        poseStack: PoseStack,
        buffer: MultiBufferSource,
        light: Int,
    ) {
        // The sprite is drawn before super, and only super receives the original light value.
        blitBillboard(f_114476_, poseStack, buffer, 0xF000F0, spriteLoc, 0.55f)
        super.m_7392_(entity, yaw, partialTicks, poseStack, buffer, light)
    }
}
