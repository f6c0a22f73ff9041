/*
 * Renders a living entity from a studio mesh with a single texture, picking which animation clip
 * to play each frame. The render method applies interpolated body yaw, an optional tilt and the
 * scale, then calls playAnimation before mesh.render, so the clip is set before the mesh is drawn
 * for that frame. Clip choice comes from runPlayTimeOverride when given, otherwise from attack progress,
 * movement and the idle clip. FadedKnightEntity gets a second pass of the same mesh with a
 * scrolling swirl texture while its projectile shield is active.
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
import net.minecraft.world.entity.LivingEntity
import ru.renvovia.mmorpg.core.entity.FadedKnightEntity

/**
 * Универсальный рендерер моба на студийной модели ([StudioMesh]) с текстурой.
 * Клип анимации выбирается по состоянию сущности (атака, ходьба, idle)
 * или явно через [runPlayTimeOverride].
 */
open class StudioMobRenderer<T : LivingEntity>(
    ctx: EntityRendererProvider.Context,
    model: ResourceLocation,
    private val texture: ResourceLocation,
    geo: Boolean,
    private val modelScale: Float,
    shadowRadius: Float,
    private val animationsLocation: ResourceLocation? = null,
    private val defaultRunAnimation: String? = null,
    private val attackRunAnimation: String? = null,
    private val walkClip: String? = null,
    /** Множитель скорости idle/walk-клипов; время клипа считается в секундах (тики / 20). */
    private val clipSpeed: Float = 1.0f,
    /** Явный выбор клипа и его времени; если задан, заменяет выбор по состоянию. */
    private val runPlayTimeOverride: ((T, Float) -> Pair<String, Float>?)? = null,
) : EntityRenderer<T>(ctx) {

    /**
     * Built once; when animation is null, playAnimation never sets a clip on it.
     */
    private val mesh = StudioMesh(model, geo, animationsLocation)

    init {
        // Copies the shadow constructor argument into the inherited field.
        f_114477_ = shadowRadius
    }

    /** Выбирает клип по состоянию сущности: атака, ходьба или idle. */
    private fun playAnimation(entity: T, partialTick: Float) {
        // Without an animation resource no clip is ever chosen.
        if (animationsLocation == null) return
        runPlayTimeOverride?.let { select ->
            val pick = select(entity, partialTick)
            // A null pick plays no clip, and a missing time falls back to 0.
            mesh.play(pick?.first, pick?.second ?: 0f)
            return
        }
        // Ticks plus partial tick in seconds; 100 ticks plus 0.5 gives 5.025 s.
        val time = (entity.f_19797_ + partialTick) / 20f
        val attack = entity.m_21324_(partialTick)
        if (attackRunAnimation != null && attack > 0.01f) {
            // Progress is mapped onto clip length: a 0.8 s clip at progress 0.5 plays at 0.4 s. A
            // length of zero or less falls back to 0.4 s, and clipSpeed is not applied here.
            val charge = mesh.clipLength(attackRunAnimation).takeIf { it > 0f } ?: 0.4f
            mesh.play(attackRunAnimation, attack * charge) // время клипа следует за прогрессом удара
            return
        }
        // Counts as moving if walk speed exceeds 0.05 or squared horizontal velocity exceeds
        // 0.0004, meaning above 0.02 blocks per tick.
        val moving = entity.f_267362_.m_267711_(partialTick) > 0.05f ||
            entity.m_20184_().m_165925_() > 0.0004
        // Moving without a walk clip falls back to idle.
        val clip = if (moving) (walkClip ?: defaultRunAnimation) else defaultRunAnimation
        if (clip == null) {
            // No clip fits the current state, so the mesh is told to play nothing.
            mesh.play(null, 0f)
            return
        }
        // clipSpeed scales only idle and walk time.
        mesh.play(clip, time * clipSpeed)
    }

    override fun m_7392_(
        entity: T,
        entityYaw: Float,
        partialTick: Float,
        poseStack: PoseStack,
        buffers: MultiBufferSource,
        packedLight: Int,
    ) {
        // Interpolates between previous and current body yaw so turning is smooth between ticks.
        val yaw = Mth.m_14179_(partialTick, entity.f_20884_, entity.f_20883_)
        poseStack.m_85836_()
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0f - yaw))
        // While f_20919_ is positive, the model tilts: k = sqrt((f_20919_ + partial - 1) / 20 *
        // 1.6), capped at 1 and multiplied by 90 degrees. At 10 it gives about 0.85, or 76
        // degrees, and it reaches 90 from 13.5 on.
        if (entity.f_20919_ > 0) {
            var k = (entity.f_20919_ + partialTick - 1.0f) / 20.0f * 1.6f
            k = Mth.m_14116_(k)
            if (k > 1.0f) k = 1.0f
            poseStack.m_252781_(Axis.f_252403_.m_252977_(k * 90.0f))
        }
        // Scale is applied after both rotations, so it is uniform in the rotated frame.
        poseStack.m_85841_(modelScale, modelScale, modelScale)
        // Red tint when f_20916_ or f_20919_ is positive; the other overlay coordinate is fixed at
        // 0.
        val overlay = OverlayTexture.m_118093_(OverlayTexture.m_118088_(0.0f), OverlayTexture.m_118096_(entity.f_20916_ > 0 || entity.f_20919_ > 0))
        val builder = buffers.m_6299_(RenderType.m_110458_(texture))
        playAnimation(entity, partialTick)
        mesh.render(poseStack, builder, packedLight, overlay, entity, partialTick)
        // активный щит от снарядов: поверх модели рисуется swirl-текстура брони иссушителя
        if (entity is FadedKnightEntity && entity.projectileShieldActive()) {
            // Scroll offset wraps every 100 ticks: at 150 ticks, 150 × 0.01 % 1 gives 0.5 for both
            // axes.
            val ts = entity.f_19797_ + partialTick
            val swirl = buffers.m_6299_(
                RenderType.m_110436_(
                    ResourceLocation("minecraft", "textures/entity/wither/wither_armor.png"),
                    ts * 0.01f % 1f,
                    ts * 0.01f % 1f,
                )
            )
            // Reuses the pose and clip already set in this frame without calling playAnimation
            // again, so the swirl lines up with the model; no hurt tint on this layer.
            mesh.render(poseStack, swirl, packedLight, OverlayTexture.f_118083_, entity, partialTick)
        }
        poseStack.m_85849_()
        // Called after the pop, so base rendering gets the caller's untransformed pose.
        super.m_7392_(entity, entityYaw, partialTick, poseStack, buffers, packedLight)
    }

    override fun m_5478_(entity: T): ResourceLocation = texture
}
