/*
 * Handles player visuals on the Forge bus, driven by per-entity-id flags in ClientState. Rendering
 * a player either swaps in the druid model, wraps the player in a 1.25 scale for Titans, or skips
 * invisible players. A Titan push made in the Pre handler is popped in the Post handler, tracked
 * through titanPosePushed. Size events, the hand overlay and per-tick particles read the same
 * flags. Clone and logout keep that state tied to the current player entity.
 */
package ru.renvovia.mmorpg.client.render

import com.mojang.blaze3d.vertex.PoseStack
import com.mojang.math.Axis

import kotlin.jvm.JvmStatic

import net.minecraft.client.Minecraft
import net.minecraft.client.renderer.MultiBufferSource
import net.minecraft.client.renderer.RenderType
import net.minecraft.core.particles.ParticleTypes
import net.minecraft.resources.ResourceLocation
import net.minecraft.util.Mth
import net.minecraft.world.effect.MobEffects
import net.minecraft.world.entity.player.Player
import net.minecraftforge.api.distmarker.Dist
import net.minecraftforge.client.event.ClientPlayerNetworkEvent
import net.minecraftforge.client.event.RenderHandEvent
import net.minecraftforge.client.event.RenderPlayerEvent
import net.minecraftforge.event.TickEvent
import net.minecraftforge.event.entity.EntityEvent
import net.minecraftforge.eventbus.api.EventPriority
import net.minecraftforge.eventbus.api.SubscribeEvent
import net.minecraftforge.fml.common.Mod

import ru.renvovia.mmorpg.client.data.ClientState
import ru.renvovia.mmorpg.core.classsystem.MorpgDruid
import ru.renvovia.mmorpg.core.classsystem.MorpgTitan

/**
 * Клиентские визуалы: форма Друида, увеличенная поза Титана, скрытие невидимых
 * игроков и руки, размеры hitbox и частицы.
 */
@Mod.EventBusSubscriber(value = [Dist.CLIENT], modid = "dispersion", bus = Mod.EventBusSubscriber.Bus.FORGE)
object ClientVisualHandlers {

    private val DRUID_TEXTURE = ResourceLocation("dispersion", "textures/entity/druid_form.png")

    /** Модель формы Друида. */
    private val druidModel = DruidBbModel()

    /** Игроки, для которых в этом кадре сделан push позы Титана; парный pop в [onRenderPlayerPost]. */
    private val titanPosePushed = HashSet<Int>()

    /** Pop только если для этого игрока был сделан push. */
    private fun popTitanPose(poseStack: PoseStack, entityId: Int) {
        // remove returns true only when the id was present, so each push is popped exactly once,
        // whichever handler calls this first.
        if (titanPosePushed.remove(entityId)) poseStack.popPose()
    }

    // priority LOWEST — обработчик идёт после остальных и видит итог их отмены.
    @SubscribeEvent(priority = EventPriority.LOWEST)
    @JvmStatic
    fun onRenderPlayer(event: RenderPlayerEvent.Pre) {
        val player = event.entity
        // Leaving early on an already cancelled event means no push is made for a player that will
        // not be drawn, so no pop is owed.
        if (event.isCanceled) return
        // This check runs first and returns, so a player flagged both druid and Titan gets the
        // druid model without the Titan scale.
        if (ClientState.isDruidForm(player.id)) {
            event.isCanceled = true
            if (!player.isInvisible || player.hasEffect(MobEffects.INVISIBILITY)) {
                renderDruidForm(player, event.poseStack, event.multiBufferSource, event.packedLight, event.partialTick)
            }
            return
        }
        // Титан рисуется увеличенным в 1.25 раза.
        if (ClientState.isTitan(player.id)) {
            event.poseStack.pushPose(); event.poseStack.scale(1.25f, 1.25f, 1.25f)
            titanPosePushed += player.id
        }
        // The player is hidden without the potion effect, so the model is skipped. The Titan push
        // is undone here because a cancelled Pre ends the render without the paired Post.
        if (player.isInvisible && !player.hasEffect(MobEffects.INVISIBILITY)) {
            popTitanPose(event.poseStack, player.id); event.isCanceled = true
        }
    }

    /** Закрыть push титан-позы после модели (иначе сломается рендер следующего игрока). */
    @SubscribeEvent
    @JvmStatic
    fun onRenderPlayerPost(event: RenderPlayerEvent.Post) {
        popTitanPose(event.poseStack, event.entity.id)
    }

    @SubscribeEvent
    @JvmStatic
    fun onEntitySize(event: EntityEvent.Size) {
        // Only players are resized. The when takes the first match, so druid size wins over Titan
        // size.
        val player = event.entity as? Player ?: return
        when {
            ClientState.isDruidForm(player.id) -> MorpgDruid.applySize(event)
            ClientState.isTitan(player.id) -> MorpgTitan.applySize(event)
            // Ванильный размер игрока после выхода из формы Друида.
            ClientState.needsDruidVanillaSize(player.id) -> MorpgDruid.applyVanillaPlayerSize(event)
        }
    }

    /** Скрывает руку от первого лица у невидимого игрока и в форме Друида. */
    @SubscribeEvent
    @JvmStatic
    fun onRenderHand(event: RenderHandEvent) {
        val player = Minecraft.getInstance().player ?: return
        if (player.isInvisible && !player.hasEffect(MobEffects.INVISIBILITY)) {
            event.isCanceled = true
        }
        if (ClientState.isDruidForm(player.id)) event.isCanceled = true
    }

    @SubscribeEvent
    @JvmStatic
    fun onClientTick(event: TickEvent.ClientTickEvent) {
        if (event.phase != TickEvent.Phase.END) return
        val mc = Minecraft.getInstance()
        val level = mc.level ?: return
        // На паузе визуалы не обновляются.
        if (mc.isPaused || ClientState.isClientPaused()) return
        // Частицы пламени душ у сущностей, горящих адским огнём.
        ClientState.tickHellfire()
        for (id in ClientState.hellfireEntityIds()) {
            // Ids with no remaining ticks, and ids whose entity is not loaded on this client, are
            // skipped rather than removed.
            if (ClientState.hellfireTicks(id) <= 0) continue
            val entity = level.getEntity(id) ?: continue
            // Three flames per tick, spread ±0.35 blocks on x and z. Height starts 0.2 above the
            // feet and spans the entity height, at least 0.8. A mob 1.8 tall gets flames from
            // y+0.2 to y+2.0.
            repeat(3) {
                level.addParticle(
                    ParticleTypes.SOUL_FIRE_FLAME,
                    entity.x + (level.random.nextDouble() - 0.5) * 0.7,
                    entity.y + 0.2 + level.random.nextDouble() * entity.bbHeight.coerceAtLeast(0.8f),
                    entity.z + (level.random.nextDouble() - 0.5) * 0.7,
                    0.0, 0.02, 0.0,
                )
            }
        }
        // Титан: облачко у ног каждые 4 тика.
        for (player in level.players()) {
            // tickCount % 4 == 0 fires on ticks 0, 4, 8 and so on, so each Titan gets one cloud
            // every four ticks.
            if (ClientState.isTitan(player.id) && player.tickCount % 4 == 0) {
                level.addParticle(
                    ParticleTypes.CLOUD, player.x, player.y + 0.05, player.z,
                    0.0, 0.01, 0.0,
                )
            }
        }
    }

    /** Переносит клиентские визуальные состояния со старого entity id игрока на новый. */
    @SubscribeEvent
    @JvmStatic
    fun onClientClone(event: ClientPlayerNetworkEvent.Clone) {
        // The new player entity has a new id. Without retargeting, the druid and Titan flags would
        // stay on the old id.
        ClientState.retarget(event.oldPlayer.id, event.newPlayer.id)
        // Пересчитать размеры нового игрока под перенесённое состояние.
        event.newPlayer.refreshDimensions()
    }

    @SubscribeEvent
    @JvmStatic
    fun onClientLogout(event: ClientPlayerNetworkEvent.LoggingOut) {
        // Pending pushes are cleared too, so a stale id cannot trigger a pop in the next session.
        titanPosePushed.clear()
        ClientState.clear()
    }

    // --- форма Друида ---

    private fun renderDruidForm(
        player: Player,
        poseStack: PoseStack,
        buffers: MultiBufferSource,
        packedLight: Int,
        partialTicks: Float,
    ) {
        poseStack.pushPose()
        if (player.isShiftKeyDown) poseStack.translate(0.0, -0.15, 0.0)
        // Blends the previous tick's body yaw with the current one by partialTicks. rotLerp takes
        // the short way round, so going from 350 to 10 degrees passes through 0.
        val bodyYaw = Mth.rotLerp(partialTicks, player.yBodyRotO, player.yBodyRotO.let { player.yBodyRot })
        // Модель поворачивается по интерполированному повороту тела игрока.
        poseStack.mulPose(Axis.YP.rotationDegrees(180f - bodyYaw))
        // Cutout without culling also draws back faces, so both sides of thin planes in the druid
        // texture stay visible.
        val builder = buffers.getBuffer(RenderType.entityCutoutNoCull(DRUID_TEXTURE))
        druidModel.render(poseStack, builder, packedLight, player, partialTicks)
        poseStack.popPose()
    }
}
