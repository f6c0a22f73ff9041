/*
 * Darkens and shortens terrain fog while the camera entity is in or near the DarkwoodWorld.KEY
 * biome, using Forge viewport events at lowest priority so it acts after other handlers.
 * onFogRender measures how close the biome is, moves the shared blend factor toward that target
 * through step, and pulls the near and far fog planes toward a day-night distance in proportion to
 * blend. onFogColor reads the same blend to mix from the last fog colour seen outside the biome to
 * the current one. It never advances blend itself, so the colour follows whatever the latest fog
 * pass left.
 */
package ru.renvovia.mmorpg.client

import kotlin.jvm.JvmStatic
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.round
import kotlin.math.sin

import net.minecraft.client.renderer.FogRenderer
import net.minecraft.core.BlockPos
import net.minecraft.util.Mth
import net.minecraft.world.level.Level
import net.minecraft.world.level.levelgen.Heightmap
import net.minecraft.world.level.material.FogType
import net.minecraftforge.api.distmarker.Dist
import net.minecraftforge.client.event.ViewportEvent
import net.minecraftforge.eventbus.api.EventPriority
import net.minecraftforge.eventbus.api.SubscribeEvent
import net.minecraftforge.fml.common.Mod

import ru.renvovia.mmorpg.core.world.DarkwoodWorld

/**
 * Туман тёмного леса через ванильный RenderFog. Дальность зависит от времени суток,
 * у границы биома туман нарастает по мере приближения к нему.
 * Плавный fade: заход ~15с, уход ~5с.
 */
@Mod.EventBusSubscriber(value = [Dist.CLIENT], modid = "dispersion", bus = Mod.EventBusSubscriber.Bus.FORGE)
object MorpgFog {
    /**
     * Far-plane distances in blocks at midnight and at noon; onFogRender interpolates between them
     * by daylight.
     */
    private const val NIGHT_DIST = 12f
    private const val DAY_DIST = 34f

    /**
     * Near plane as a fraction of the far plane, e.g. far 34 gives near 8.5.
     */
    private const val NEAR_RATIO = 0.25f
    private val FADE_IN_SECONDS = 15f
    private val FADE_OUT_SECONDS = 5f
    private val PRE_BIOME_RADIUS = 100.0
    private val BORDER_STRENGTH = 1f
    /**
     * Strength of the effect, from 0 (none) to 1 (fully applied); only step changes it, and lastMs
     * holds the time of the previous step.
     */
    private var blend = 0f
    private var lastMs = 0L

    private var outsideR = 0.75f
    private var outsideG = 0.85f
    private var outsideB = 1f

    @SubscribeEvent(priority = EventPriority.LOWEST)
    @JvmStatic
    fun onFogColor(e: ViewportEvent.ComputeFogColor) {
        val lvl = e.camera.entity?.level()
        val inDark = inDarkwood(lvl, e.camera.entity?.blockPosition())
        // Fully outside with the effect faded out: remember the current colour as the outside
        // colour and leave the event untouched.
        if (!inDark && blend <= 0.001f) {
            outsideR = e.red
            outsideG = e.green
            outsideB = e.blue
            return
        }
        // blend 0 gives the remembered outside colour and 1 gives the colour computed for the
        // current position.
        e.red = Mth.lerp(blend, outsideR, e.red)
        e.green = Mth.lerp(blend, outsideG, e.green)
        e.blue = Mth.lerp(blend, outsideB, e.blue)
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    @JvmStatic
    fun onFogRender(e: ViewportEvent.RenderFog) {
        // Only terrain fog while the camera is in air; water, lava and other fog types keep their
        // normal behaviour.
        if (e.mode != FogRenderer.FogMode.FOG_TERRAIN || e.type != FogType.NONE) return
        val viewer = e.camera.entity ?: return
        val lvl = viewer.level()
        val pos = viewer.blockPosition()
        val surfaceY = lvl.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, pos.x, pos.z)
        // More than one block under the surface heightmap, for example in caves, the handler
        // returns before step, so blend stays frozen until the viewer comes back up.
        if (pos.y < surfaceY - 1) return

        val inDark = lvl.getBiome(pos).`is`(DarkwoodWorld.KEY)
        val prox = if (inDark) {
            1f
        } else {
            proximity(lvl, pos)
        }
        step(prox)
        if (blend <= 0.001f) return

        val t = (lvl.dayTime % 24000L) / 24000f
        // light is 1 at dayTime 6000 (t 0.25) and 0 at 18000 (t 0.75), so far is 34 at noon and 12
        // at midnight.
        val light = (1f + cos((t - 0.25f) * (2 * PI).toFloat())) / 2f
        val dist = NIGHT_DIST + (DAY_DIST - NIGHT_DIST) * light
        val darkNear = dist * NEAR_RATIO

        e.nearPlaneDistance = Mth.lerp(blend, e.nearPlaneDistance, darkNear)
        e.farPlaneDistance = Mth.lerp(blend, e.farPlaneDistance, dist)
        // Forge applies the changed plane distances only when the event is cancelled.
        e.isCanceled = true
    }

    private fun inDarkwood(lvl: Level?, pos: BlockPos?): Boolean {
        if (lvl == null || pos == null) return false
        return lvl.getBiome(pos).`is`(DarkwoodWorld.KEY)
    }

    /**
     * Casts eight rays 45° apart and probes every 5 blocks out to 100; the nearest hit d maps to 1
     * - d/100, e.g. a hit at 30 gives 0.7, and no hit gives 0.
     */
    private fun proximity(lvl: Level, pos: BlockPos): Float {
        var best = Double.MAX_VALUE
        for (i in 0 until 8) {
            val ang = i * PI / 4.0
            var d = 5.0
            while (d <= PRE_BIOME_RADIUS) {
                val probe = BlockPos(
                    pos.x + round(cos(ang) * d).toInt(),
                    pos.y,
                    pos.z + round(sin(ang) * d).toInt(),
                )
                if (lvl.getBiome(probe).`is`(DarkwoodWorld.KEY)) {
                    if (d < best) best = d
                    break
                }
                d += 5.0
            }
        }
        if (best == Double.MAX_VALUE) return 0f
        val t = (1.0 - best / PRE_BIOME_RADIUS).coerceIn(0.0, 1.0)
        return BORDER_STRENGTH * t.toFloat()
    }

    private fun step(target: Float) {
        val now = System.currentTimeMillis()
        // The first call yields dt 0, and gaps over 250 ms, such as pauses or lag, are capped so
        // blend cannot jump.
        val dt = if (lastMs == 0L) 0f else ((now - lastMs).coerceIn(0L, 250L)) / 1000f
        lastMs = now
        // A full rise from 0 to 1 takes 15 s and a full fall takes 5 s; the result never
        // overshoots the target.
        val seconds = if (target > blend) FADE_IN_SECONDS else FADE_OUT_SECONDS
        val delta = dt / seconds
        blend = if (target > blend) (blend + delta).coerceAtMost(target) else (blend - delta).coerceAtLeast(target)
    }
}
