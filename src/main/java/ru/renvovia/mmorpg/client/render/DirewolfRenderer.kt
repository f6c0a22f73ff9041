/*
 * Draws the direwolf by hand rather than through a mob model. It builds a pose from blended yaw,
 * an optional death tilt and a fixed scale, then renders DirewolfBbModel twice: once solid with
 * the world light, once in a second render type at fixed light with its last flag set.
 */
package ru.renvovia.mmorpg.client.render

import com.mojang.blaze3d.vertex.PoseStack
import com.mojang.math.Axis
import net.minecraft.client.renderer.MultiBufferSource
import net.minecraft.client.renderer.RenderType
import net.minecraft.client.renderer.entity.EntityRenderer
import net.minecraft.client.renderer.entity.EntityRendererProvider
import net.minecraft.client.renderer.texture.OverlayTexture
import net.minecraft.resources.ResourceLocation
import net.minecraft.util.Mth
import ru.renvovia.mmorpg.Morpg
import ru.renvovia.mmorpg.core.entity.DirewolfEntity

/**
 * Рендерер Лютого Волка: позиционирование через PoseStack и отрисовка
 * [DirewolfBbModel] в буфер.
 */
class DirewolfRenderer(ctx: EntityRendererProvider.Context) :
    EntityRenderer<DirewolfEntity>(ctx) {

    private val model = DirewolfBbModel()

    init {
        f_114477_ = 1.2f
    }

    override fun m_7392_(
        entity: DirewolfEntity,
        entityYaw: Float,
        partialTick: Float,
        poseStack: PoseStack,
        buffers: MultiBufferSource,
        packedLight: Int,
    ) {
        // Blends entity.f_20884_ toward entity.f_20883_ by partialTick.
        val yaw = Mth.m_14179_(partialTick, entity.f_20884_, entity.f_20883_)
        val scale = 1.595f
        poseStack.m_85836_()
        // Lifting by half the scaled height puts the pivot at the model centre. After the later
        // scale and -0.5 shift, the unit-cube model spans -0.7975..0.7975 around the pivot, so its
        // bottom rests at the entity origin.
        poseStack.m_85837_(0.0, (0.5 * scale).toDouble(), 0.0) // центр поворота — середина модели
        poseStack.m_252781_(Axis.f_252436_.m_252977_(-yaw))

        // поворот при смерти в сторону (в стиле мобов)
        if (entity.f_20919_ > 0) {
            // At f_20919_ 5 and partialTick 0 this is 4 / 20 × 1.6 = 0.32 before Mth.m_14116_. The
            // result is capped at 1, so the sideways tilt never passes 90 degrees.
            var ts = (entity.f_20919_ + partialTick - 1.0F) / 20.0F * 1.6F
            ts = Mth.m_14116_(ts)
            if (ts > 1.0F) ts = 1.0F
            poseStack.m_252781_(Axis.f_252403_.m_252977_(ts * 90f))
        }

        poseStack.m_85841_(scale, scale, scale)
        poseStack.m_252880_(-0.5f, -0.5f, -0.5f) // модель выровнена по [0..1]³, ставим центр в origin

        // The second part is set while f_20916_ or f_20919_ is positive; the glow pass uses
        // OverlayTexture.f_118083_ instead.
        val overlay = OverlayTexture.m_118093_(
            OverlayTexture.m_118088_(0f),
            OverlayTexture.m_118096_(entity.f_20916_ > 0 || entity.f_20919_ > 0)
        )

        // основной проход
        val tex = m_5478_(entity)
        val solid = buffers.m_6299_(RenderType.m_110458_(tex))
        model.render(poseStack, solid, packedLight, overlay, entity, partialTick, false)
        // светящийся проход поверх тех же кубов
        val glow = buffers.m_6299_(RenderType.m_110488_(tex))
        model.render(poseStack, glow, 0xF000F0, OverlayTexture.f_118083_, entity, partialTick, true)

        // The pop restores the stack before super runs, so none of these transforms reach it.
        poseStack.m_85849_()
        super.m_7392_(entity, entityYaw, partialTick, poseStack, buffers, packedLight)
    }

    override fun m_5478_(entity: DirewolfEntity): ResourceLocation =
        Morpg.mod("textures/item/undead_wolf.png")
}
