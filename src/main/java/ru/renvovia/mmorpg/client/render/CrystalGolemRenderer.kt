/*
 * Renders the crystal golem through the mob renderer, using a model baked from
 * CrystalGolemModel.LAYER, a slightly enlarged uniform scale and a fixed texture. Before each
 * frame it turns the entity's remaining attack ticks into the model's attackAnim.
 */
package ru.renvovia.mmorpg.client.render

import com.mojang.blaze3d.vertex.PoseStack
import net.minecraft.client.renderer.MultiBufferSource
import net.minecraft.client.renderer.entity.EntityRendererProvider
import net.minecraft.client.renderer.entity.MobRenderer
import net.minecraft.resources.ResourceLocation
import ru.renvovia.mmorpg.Morpg
import ru.renvovia.mmorpg.core.entity.CrystalGolemEntity

class CrystalGolemRenderer(ctx: EntityRendererProvider.Context) :
    MobRenderer<CrystalGolemEntity, CrystalGolemModel>(
        ctx,
        CrystalGolemModel(ctx.m_174023_(CrystalGolemModel.LAYER)),
        1.0f,
    ) {

    override fun m_7392_(
        entity: CrystalGolemEntity,
        entityYaw: Float,
        partialTick: Float,
        poseStack: PoseStack,
        buffers: MultiBufferSource,
        packedLight: Int,
    ) {
        // оставшиеся тики удара переводим в прогресс замаха 0..1 для модели
        val ticks = (entity.attackAnimationTick() - partialTick).coerceAtLeast(0f)
        // The window is 10 ticks: 10 ticks left gives 0, 4.5 left gives 0.55, and none left gives
        // 0. It must be set before super renders, because the model reads it while being posed.
        f_115290_.attackAnim = if (ticks <= 0f) 0f else (1f - ticks / 10f).coerceIn(0f, 1f)
        super.m_7392_(entity, entityYaw, partialTick, poseStack, buffers, packedLight)
    }

    override fun m_7546_(entity: CrystalGolemEntity, poseStack: PoseStack, partialTick: Float) {
        poseStack.m_85841_(1.0661765f, 1.0661765f, 1.0661765f)
    }

    override fun m_5478_(entity: CrystalGolemEntity): ResourceLocation =
        Morpg.mod("textures/entity/crystal_golem.png")
}
