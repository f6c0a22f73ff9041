/*
 * Renders the mage fireball as a camera-facing sprite at full brightness, then calls the base
 * render so the inherited entity rendering still runs.
 */
package ru.renvovia.mmorpg.client.render

import com.mojang.blaze3d.vertex.PoseStack
import net.minecraft.client.renderer.MultiBufferSource
import net.minecraft.client.renderer.entity.EntityRenderer
import net.minecraft.client.renderer.entity.EntityRendererProvider
import net.minecraft.resources.ResourceLocation
import ru.renvovia.mmorpg.Morpg
import ru.renvovia.mmorpg.core.entity.MageFireballEntity

/** Файрбол мага: спрайт-билборд на полной яркости. */
class MageFireballRenderer(ctx: EntityRendererProvider.Context) : EntityRenderer<MageFireballEntity>(ctx) {

    /**
     * Resolved once per renderer and used both as the reported texture and as the sprite drawn
     * each frame, so the two always agree.
     */
    private val spriteLoc = Morpg.mod("textures/entity/mage_fireball.png")

    override fun m_5478_(entity: MageFireballEntity): ResourceLocation = spriteLoc

    override fun m_7392_(
        entity: MageFireballEntity, yaw: Float, partialTicks: Float,
        poseStack: PoseStack, buffer: MultiBufferSource, light: Int
    ) {
        // Passes the fixed packed light 0xF000F0 instead of the incoming light, so the fireball
        // stays fully lit even in darkness.
        blitBillboard(f_114476_, poseStack, buffer, 0xF000F0, spriteLoc, 1.1f)
        super.m_7392_(entity, yaw, partialTicks, poseStack, buffer, light)
    }
}
