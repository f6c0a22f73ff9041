/*
 * Shows floating damage and healing numbers over entities on the client HUD. spawn turns each
 * DamageNumberPayload into a Floater in the shared active list. The client tick drops floaters
 * older than LIFE_MS, logout empties the list, and the post-hotbar overlay draws the survivors
 * each frame. While its entity is still in the level, a floater is re-anchored to it; it rises and
 * fades with age, and it is hidden when blocks stand between the camera and the target. Screen
 * positions come from a manual perspective projection that uses the camera rotation and the
 * current field of view.
 */
package ru.renvovia.mmorpg.client.render

import java.util.Locale

import kotlin.math.roundToInt
import kotlin.math.tan

import net.minecraft.client.Minecraft
import net.minecraft.client.player.AbstractClientPlayer
import net.minecraft.world.entity.Entity
import net.minecraft.world.level.ClipContext
import net.minecraft.world.phys.HitResult
import net.minecraft.world.phys.Vec3
import net.minecraftforge.api.distmarker.Dist
import net.minecraftforge.client.event.ClientPlayerNetworkEvent
import net.minecraftforge.client.event.RenderGuiOverlayEvent
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay
import net.minecraftforge.event.TickEvent
import net.minecraftforge.eventbus.api.SubscribeEvent
import net.minecraftforge.fml.common.Mod

import org.joml.Quaternionf
import org.joml.Vector3f

import ru.renvovia.mmorpg.client.data.ClientHudSettings
import ru.renvovia.mmorpg.client.data.ClientState
import ru.renvovia.mmorpg.core.network.DamageNumberPayload

@Mod.EventBusSubscriber(modid = "dispersion", bus = Mod.EventBusSubscriber.Bus.FORGE, value = [Dist.CLIENT])
object ClientDamageNumbers {

    /**
     * Kept oldest first: spawn appends at the end and, above 48 entries, evicts index 0.
     */
    private val active = ArrayList<Floater>()
    /**
     * This one lifetime drives tick expiry, the skip in the draw loop and the fade computation.
     */
    private const val LIFE_MS = 2000L

    /**
     * Adds nothing when damage numbers are disabled, when no level is loaded, when the entity id
     * is not found, or when the payload is a heal on the local player.
     */
    fun spawn(msg: DamageNumberPayload) {
        if (!ClientHudSettings.damageNumbersEnabled) return
        val mc = Minecraft.m_91087_()
        val level = mc.f_91073_ ?: return
        val local = mc.f_91074_

        // Лечение самого себя не показываем (kind 4 — лечение)
        if (msg.kind == 4 && local != null && msg.entityId == local.m_19879_()) return

        val entity = level.m_6815_(msg.entityId) ?: return
        // Repeats the self-heal check against the resolved entity, matching by reference or by
        // m_20148_. This catches cases that the raw id comparison above misses.
        if (msg.kind == 4 && local != null && (entity === local || entity.m_20148_() == local.m_20148_())) return
        // Kind 4 gets the heal color, the other listed kinds get fixed colors, and any unknown
        // kind is drawn white.
        val color = when (msg.kind) {
            1 -> 0x55FFFF
            2 -> 0xFFD84A
            3 -> 0xFF5555
            4 -> 0x7CFF7C
            else -> 0xFFFFFF
        }
        val text = if (msg.kind == 4) "+${formatAmount(msg.amount)}" else formatAmount(msg.amount)
        // The start position is only a fallback: while the entity can still be resolved, the
        // overlay overwrites x, y and z every frame.
        active += Floater(
            x = entity.m_20185_(),
            y = entity.m_20186_() + entity.m_20206_() + 0.4,
            z = entity.m_20189_(),
            text = text,
            color = color,
            bornMs = ClientState.clockNow(),
            entityId = entity.m_19879_(),
            kind = msg.kind,
        )
        // Removing one entry per call is enough, because each call adds exactly one.
        if (active.size > 48) active.removeAt(0)
    }

    fun clear() {
        active.clear()
    }

    @JvmStatic
    @SubscribeEvent
    fun onClientTick(event: TickEvent.ClientTickEvent) {
        // Expires floaters once per tick in the END phase, and not at all while the client is
        // paused.
        if (event.phase != TickEvent.Phase.END) return
        if (ClientState.isClientPaused()) return
        val now = ClientState.clockNow()
        active.removeIf { now - it.bornMs > LIFE_MS }
    }

    @JvmStatic
    @SubscribeEvent
    fun onLogout(event: ClientPlayerNetworkEvent.LoggingOut) {
        // Drops floaters on logout so that their stored entity ids are not looked up in the next
        // session's level.
        clear()
    }

    @JvmStatic
    @SubscribeEvent
    fun onOverlay(event: RenderGuiOverlayEvent.Post) {
        // Runs only after the hotbar overlay, so the numbers are drawn once per frame, above the
        // hotbar.
        if (event.overlay != VanillaGuiOverlay.HOTBAR.type()) return
        val mc = Minecraft.m_91087_()
        if (mc.f_91074_ == null) return
        if (mc.f_91066_.f_92062_) return
        val gg = event.guiGraphics
        val now = ClientState.clockNow()
        for (f in active) {
            // Clamped at zero in case the clock reads earlier than bornMs.
            val ageMs = (now - f.bornMs).coerceAtLeast(0L)
            if (ageMs > LIFE_MS) continue
            // Rises 0.00035 blocks per millisecond, which is 0.7 blocks by the end of the 2000 ms
            // life.
            val lift = ageMs * 0.00035
            val entity = mc.f_91073_?.m_6815_(f.entityId)
            if (entity != null) {
                if (f.kind == 4 && isLocalPlayer(mc, entity)) continue
                f.x = entity.m_20185_()
                f.y = entity.m_20186_() + entity.m_20206_() + 0.4
                f.z = entity.m_20189_()
                // For a tracked entity, visibility is tested at 70 percent of its height, not at
                // the text position.
                if (!hasLineOfSight(mc, entity.m_20185_(), entity.m_20186_() + entity.m_20206_() * 0.7, entity.m_20189_())) continue
            } else if (!hasLineOfSight(mc, f.x, f.y + lift, f.z)) {
                continue
            }
            val screen = worldToGui(mc, f.x, f.y + lift, f.z) ?: continue
            val scale = ClientHudSettings.hudScale
            // Fades linearly: 255 at birth and 127 at 1000 ms, floored at 20 so that late text
            // stays faintly visible.
            val alpha = ((1f - ageMs / LIFE_MS.toFloat()) * 255f).toInt().coerceIn(20, 255)
            gg.m_280168_().m_85836_()
            // The pose is scaled by hudScale, so the screen point is divided by the same factor to
            // put the text where it was projected.
            gg.m_280168_().m_85841_(scale, scale, 1f)
            // The color packs the fade into the top byte over the kind's RGB, so alpha 127 with
            // 0xFF5555 gives 0x7FFF5555.
            gg.m_280056_(
                mc.f_91062_,
                f.text,
                (screen.first / scale).toInt(),
                (screen.second / scale).toInt(),
                (alpha shl 24) or (f.color and 0xFFFFFF),
                true,
            )
            gg.m_280168_().m_85849_()
        }
    }

    private fun formatAmount(amount: Float): String {
        // Values under 1 are rounded to one decimal: 0.34 shows 0.3, 0.96 rounds to 1.0 and shows
        // 1, and 0.04 shows 0. From 1 up, values round to an integer, so 2.5 shows 3.
        if (amount <= 0f) return "0"
        if (amount < 1f) {
            val hundredths = (Math.rint((amount * 10f).toDouble()).toFloat() / 10f)
            return if (hundredths % 1f == 0f) {
                hundredths.toInt().toString()
            } else {
                // Locale.ROOT keeps the decimal separator a dot whatever the user's locale.
                String.format(Locale.ROOT, "%.1f", hundredths)
            }
        }
        return amount.roundToInt().toString()
    }

    /** Проекция точки мира в координаты GUI; null — за камерой или далеко за краем экрана. */
    private fun worldToGui(mc: Minecraft, x: Double, y: Double, z: Double): Pair<Float, Float>? {
        val camera = mc.f_91063_.m_109153_()
        val cam = camera.m_90583_()
        val rel = Vector3f(
            (x - cam.f_82479_).toFloat(),
            (y - cam.f_82480_).toFloat(),
            (z - cam.f_82481_).toFloat(),
        )
        // Conjugating the camera rotation inverts it, turning the camera-relative offset into view
        // space, where positive z is treated as in front.
        val rot = Quaternionf(camera.m_253121_())
        rot.conjugate()
        rel.rotate(rot)

        // Points behind the camera, or closer than 0.15 along the view axis, are skipped; this
        // also keeps the divisions below away from zero.
        if (rel.z < 0.15f) return null

        val w = mc.m_91268_().m_85445_().toFloat()
        val h = mc.m_91268_().m_85446_().toFloat()
        val fovRad = Math.toRadians(currentFovDegrees(mc).toDouble()).toFloat()
        // Focal length in pixels: with h 480 and a 70 degree FOV, tan 35° is about 0.70, so scale
        // is about 343, and a point 1 unit right at depth 5 lands about 69 pixels right of center.
        val scale = h / 2f / tan(fovRad / 2f)
        val sx = w / 2f - rel.x * scale / rel.z
        val sy = h / 2f - rel.y * scale / rel.z

        // A 32-pixel margin lets text anchored just off screen still be drawn in part.
        if (sx < -32 || sy < -32 || sx > w + 32 || sy > h + 32) return null
        return sx to sy
    }

    /** Луч от камеры до точки не упирается в блоки (или упирается почти в саму точку). */
    private fun hasLineOfSight(mc: Minecraft, x: Double, y: Double, z: Double): Boolean {
        // Without a level or a viewer entity nothing can be tested, so the floater is hidden.
        val level = mc.f_91073_ ?: return false
        val viewer = mc.f_91075_ ?: mc.f_91074_ ?: return false
        val cam = mc.f_91063_.m_109153_().m_90583_()
        val target = Vec3(x, y, z)
        // A target practically at the camera counts as visible without a ray cast.
        if (cam.m_82557_(target) < 0.04) return true
        val hit = level.m_45547_(
            ClipContext(cam, target, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, viewer),
        )
        if (hit.m_6662_() == HitResult.Type.MISS) return true
        // A blocking hit still counts as visible when its point is within this 0.36 threshold of
        // the target, so a block right at the target does not hide it.
        return hit.m_82450_().m_82557_(target) < 0.36
    }

    private fun isLocalPlayer(mc: Minecraft, entity: Entity): Boolean {
        val local = mc.f_91074_ ?: return false
        // Matches by reference, by m_19879_ or by m_20148_.
        return entity === local || entity.m_19879_() == local.m_19879_() || entity.m_20148_() == local.m_20148_()
    }

    private fun currentFovDegrees(mc: Minecraft): Float {
        val base = mc.f_91066_.m_231837_().m_231551_().toDouble()
        // Falls back to a modifier of 1 when the camera entity is not an AbstractClientPlayer.
        val modifier = (mc.f_91075_ as? AbstractClientPlayer)?.m_108565_()?.toDouble() ?: 1.0
        // For example, base 70 with modifier 1.1 gives 77 degrees; the clamp keeps the tan in
        // worldToGui finite.
        return (base * modifier).coerceIn(1.0, 170.0).toFloat()
    }

    /**
     * x, y and z are mutable so that the overlay can follow a moving entity.
     */
    private data class Floater(
        var x: Double,
        var y: Double,
        var z: Double,
        val text: String,
        val color: Int,
        var bornMs: Long,
        val entityId: Int,
        val kind: Int,
    )
}
