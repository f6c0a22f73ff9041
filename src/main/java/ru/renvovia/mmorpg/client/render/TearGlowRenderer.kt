/*
 * Listens for the end of each living-entity render and, for entities with a tear mark in
 * ClientState, renders the entity a second time through its own renderer with a scrolling swirl
 * render type. The mark's progress picks one of 16 swirl frames, and the scroll offset follows the
 * tick count. The drawing flag stops the nested render from running this handler again.
 */
package ru.renvovia.mmorpg.client.render

import net.minecraft.client.Minecraft
import net.minecraft.client.model.EntityModel
import net.minecraft.client.renderer.MultiBufferSource
import net.minecraft.client.renderer.RenderType
import net.minecraft.resources.ResourceLocation
import net.minecraft.util.Mth
import net.minecraft.world.entity.LivingEntity
import net.minecraftforge.api.distmarker.Dist
import net.minecraftforge.client.event.RenderLivingEvent
import net.minecraftforge.client.event.RenderNameTagEvent
import net.minecraftforge.eventbus.api.Event
import net.minecraftforge.eventbus.api.SubscribeEvent
import net.minecraftforge.fml.common.Mod
import ru.renvovia.mmorpg.client.data.ClientState

/**
 * Перерисовывает моба с меткой слезы поверх его обычного рендера текстурой
 * {@code energySwirl}; кадр завихрения выбирается по прогрессу метки.
 */
@Mod.EventBusSubscriber(modid = "dispersion", bus = Mod.EventBusSubscriber.Bus.FORGE, value = [Dist.CLIENT])
object TearGlowRenderer {

    // 16 кадров завихрения
    private val SWIRL_TEXTURES: List<ResourceLocation> =
        (0 until 16).map { i -> ResourceLocation("dispersion", "textures/entity/tear_swirl_$i.png") }

    @JvmStatic
    @SubscribeEvent
    fun onRenderLivingPost(event: RenderLivingEvent.Post<LivingEntity, EntityModel<LivingEntity>>) {
        if (drawing) return // не зацикливаемся на собственном прогоне рендера
        val entity = event.entity
        // Mark progress is looked up by entity id against wall-clock milliseconds, not game ticks.
        val now = System.currentTimeMillis()
        // отрицательное значение — метки нет
        val t = ClientState.tearMarkProgress(entity.m_19879_(), now)
        if (t < 0f) return
        val renderer = event.renderer ?: return

        val time = (entity.f_19797_ + event.partialTick) * 0.01f % 1f
        // Progress maps to a frame: t × 15, truncated and clamped to 0..15, so t = 0.5 gives frame
        // 7 and anything at or above 1 stays at frame 15.
        val texture = SWIRL_TEXTURES[(t * (SWIRL_TEXTURES.size - 1)).toInt().coerceIn(0, SWIRL_TEXTURES.size - 1)]
        val rt = RenderType.m_110436_(texture, time, time)
        val src = Minecraft.m_91087_().m_91269_().m_110104_()
        // Ignores the requested render type, so every layer the renderer asks for is drawn with
        // the swirl type.
        val glow = MultiBufferSource { src.m_6299_(rt) }
        drawing = true
        // The finally block runs even if rendering throws, so the flag is always cleared and the
        // swirl buffer is flushed.
        try {
            // Yaw is interpolated between previous and current rotation for this frame.
            val yaw = Mth.m_14189_(event.partialTick, entity.f_19859_, entity.m_146908_())
            renderer.m_7392_(entity, yaw, event.partialTick, event.poseStack, glow, event.packedLight)
        } finally {
            src.m_109912_(rt) // доливаем именно наш тип, не общую очередь
            drawing = false
        }
    }

    // Во время повторного прогона табличка с именем не рисуется
    @JvmStatic
    @SubscribeEvent
    fun onRenderNameTag(event: RenderNameTagEvent) {
        if (drawing) event.result = Event.Result.DENY
    }

    /**
     * Re-entry guard that is true only during the nested render call.
     */
    private var drawing = false
}
