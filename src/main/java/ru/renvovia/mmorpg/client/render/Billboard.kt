/*
 * Draws one square sprite that always faces the camera, centred on the current pose origin and
 * size blocks wide, for the billboard entity renderers (enhanced experience orb, mage fireball).
 */
package ru.renvovia.mmorpg.client.render

import com.mojang.blaze3d.vertex.PoseStack
import net.minecraft.client.renderer.MultiBufferSource
import net.minecraft.client.renderer.RenderType
import net.minecraft.client.renderer.entity.EntityRenderDispatcher
import net.minecraft.client.renderer.texture.OverlayTexture
import net.minecraft.resources.ResourceLocation

/** Corners x, y, u, v, counter-clockwise from the bottom left. */
private val BILLBOARD_CORNERS = arrayOf(
    floatArrayOf(-0.5f, -0.5f, 0f, 1f),
    floatArrayOf(0.5f, -0.5f, 1f, 1f),
    floatArrayOf(0.5f, 0.5f, 1f, 0f),
    floatArrayOf(-0.5f, 0.5f, 0f, 0f),
)

fun blitBillboard(
    dispatcher: EntityRenderDispatcher,
    pose: PoseStack,
    buffer: MultiBufferSource,
    packedLight: Int,
    texture: ResourceLocation,
    size: Float,
) {
    pose.m_85836_()
    pose.m_252781_(dispatcher.m_253208_())
    pose.m_85841_(size, size, size)
    val entry = pose.m_85850_()
    val matrix = entry.m_252922_()
    val normal = entry.m_252943_()
    val vc = buffer.m_6299_(RenderType.m_110458_(texture))
    for ((x, y, u, v) in BILLBOARD_CORNERS) {
        vc.m_252986_(matrix, x, y, 0f).m_6122_(255, 255, 255, 255).m_7421_(u, v)
            .m_86008_(OverlayTexture.f_118083_).m_85969_(packedLight).m_252939_(normal, 0f, 1f, 0f).m_5752_()
    }
    pose.m_85849_()
}
