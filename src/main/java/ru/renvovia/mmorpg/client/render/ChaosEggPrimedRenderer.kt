/*
 * Renders a ChaosEggPrimed entity by drawing the mod's chaos egg block state through
 * TntMinecartRenderer's helper inside a pushed pose. During the last ten fuse ticks the pose is
 * scaled up by at most 30 percent, and the last flag passed to the helper alternates with the fuse
 * count.
 */
package ru.renvovia.mmorpg.client.render

import com.mojang.blaze3d.vertex.PoseStack
import com.mojang.math.Axis

import net.minecraft.client.Minecraft
import net.minecraft.client.renderer.MultiBufferSource
import net.minecraft.client.renderer.entity.EntityRenderer
import net.minecraft.client.renderer.entity.EntityRendererProvider
import net.minecraft.client.renderer.entity.TntMinecartRenderer
import net.minecraft.client.renderer.texture.TextureAtlas
import net.minecraft.resources.ResourceLocation
import net.minecraft.util.Mth

import ru.renvovia.mmorpg.core.block.ChaosEggBlock
import ru.renvovia.mmorpg.core.entity.ChaosEggPrimed
import ru.renvovia.mmorpg.core.registry.ModBlocks

/**
 * Визуал праймед-яйца: как TNT Minecart (блок яйца, мигание по кадрам fuse);
 * плавное «раздувание» блока перед взрывом в небольших пределах.
 */
class ChaosEggPrimedRenderer(ctx: EntityRendererProvider.Context) : EntityRenderer<ChaosEggPrimed>(ctx) {
    init {
        f_114477_ = 0.5f
    }

    override fun m_5478_(entity: ChaosEggPrimed): ResourceLocation = TextureAtlas.f_118259_

    override fun m_7392_(
        entity: ChaosEggPrimed,
        yaw: Float,
        partialTicks: Float,
        poseStack: PoseStack,
        buffer: MultiBufferSource,
        light: Int,
    ) {
        poseStack.m_85836_()
        // The lift comes before the scale, so growth is centered half a block above the entity
        // origin.
        poseStack.m_85837_(0.0, 0.5, 0.0)
        val fuse = entity.m_32100_()
        // fuse - partialTicks + 1 interpolates the remaining fuse between ticks. At fuse 0 and
        // partialTicks 0.5 it is 0.5, so swell is 0.95, about 0.81 after the fourth power, and
        // scale is about 1.24; fuse 5 gives only about 1.008.
        if (fuse - partialTicks + 1.0f < 10.0f) {
            var swell = 1.0f - (fuse - partialTicks + 1.0f) / 10.0f
            swell = Mth.m_14036_(swell, 0.0f, 1.0f)
            swell *= swell
            swell *= swell
            val scale = 1.0f + swell * 0.3f
            poseStack.m_85841_(scale, scale, scale)
        }
        poseStack.m_252781_(Axis.f_252436_.m_252977_(-90.0f))
        poseStack.m_252880_(-0.5f, -0.5f, 0.5f)
        // The two rotations about the same axis cancel, so these three steps only offset the block
        // by the translation vector expressed in the rotated frame.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(90.0f))
        // The last argument is true for fuse 0–4, 10–14 and so on, and false for 5–9 and 15–19, so
        // it toggles every five ticks.
        TntMinecartRenderer.m_234661_(
            Minecraft.m_91087_().m_91289_(),
            (ModBlocks.CHAOS_EGG.get() as ChaosEggBlock).m_49966_(),
            poseStack,
            buffer,
            light,
            fuse / 5 % 2 == 0,
        )
        // Popping before the super call keeps the scale and offsets from affecting whatever the
        // base renderer draws.
        poseStack.m_85849_()
        super.m_7392_(entity, yaw, partialTicks, poseStack, buffer, light)
    }
}
