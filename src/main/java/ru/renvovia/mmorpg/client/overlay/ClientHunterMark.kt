/*
 * Keeps a client-side expiry time for each entity id and draws a wireframe box around every player
 * whose mark is still active. apply sets or overwrites expiries, and isMarked and purge drop
 * expired ones. The AFTER_PARTICLES handler purges first, then collects boxes for marked players
 * into one line batch drawn with depth testing off. Expiry uses wall-clock milliseconds, not game
 * ticks.
 */
package ru.renvovia.mmorpg.client.overlay

import com.mojang.blaze3d.systems.RenderSystem
import com.mojang.blaze3d.vertex.BufferBuilder
import com.mojang.blaze3d.vertex.DefaultVertexFormat
import com.mojang.blaze3d.vertex.Tesselator
import com.mojang.blaze3d.vertex.VertexFormat
import java.util.concurrent.ConcurrentHashMap
import kotlin.jvm.JvmStatic
import net.minecraft.client.Minecraft
import net.minecraft.client.renderer.GameRenderer
import net.minecraft.world.entity.player.Player
import net.minecraft.world.phys.Vec3
import net.minecraftforge.api.distmarker.Dist
import net.minecraftforge.client.event.RenderLevelStageEvent
import net.minecraftforge.eventbus.api.SubscribeEvent
import net.minecraftforge.fml.common.Mod
import org.joml.Matrix4f

@Mod.EventBusSubscriber(value = [Dist.CLIENT], modid = "dispersion", bus = Mod.EventBusSubscriber.Bus.FORGE)
object ClientHunterMark {

    /**
     * Maps an entity id to an absolute expiry in System.currentTimeMillis. The concurrent map
     * allows apply and the removals made during rendering to run without extra locking.
     */
    private val until = ConcurrentHashMap<Int, Long>()

    fun apply(ids: List<Int>, ticks: Int) {
        if (ids.isEmpty()) return
        // Each tick counts as 50 ms, so 100 ticks give an end 5000 ms from now. Applying an id
        // again overwrites its end, so a later call can shorten a mark as well as extend it.
        val end = System.currentTimeMillis() + ticks * 50L
        for (id in ids) until[id] = end
    }

    fun isMarked(id: Int): Boolean {
        val end = until[id] ?: return false
        // Expired entries are removed when read. At exactly end the mark still counts as active,
        // which matches purge's strict < test.
        if (System.currentTimeMillis() > end) {
            until.remove(id)
            return false
        }
        return true
    }

    private fun purge() {
        if (until.isEmpty()) return
        val now = System.currentTimeMillis()
        until.entries.removeIf { it.value < now }
    }

    @SubscribeEvent
    @JvmStatic
    fun onWorld(event: RenderLevelStageEvent) {
        if (event.stage != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return
        purge()
        // If no marks remain, returns before changing any render state.
        if (until.isEmpty()) return
        val mc = Minecraft.m_91087_()
        val level = mc.f_91073_ ?: return
        val cam = event.camera.m_90583_()
        val pose = event.poseStack.m_85850_().m_252922_()

        // With the depth test off, the boxes draw over blocks and entities in front of them; the
        // test is turned back on last.
        RenderSystem.disableDepthTest()
        RenderSystem.enableBlend()
        RenderSystem.defaultBlendFunc()
        RenderSystem.disableCull()
        RenderSystem.setShader(GameRenderer::m_172811_)
        RenderSystem.lineWidth(2.0f)

        val tesselator = Tesselator.m_85913_()
        val buf = tesselator.m_85915_()
        buf.m_166779_(VertexFormat.Mode.DEBUG_LINES, DefaultVertexFormat.f_85815_)

        for (player in level.m_6907_()) {
            // Matches by the same entity id that was passed to apply, and isMarked also removes
            // expired ids here.
            if (!isMarked(player.m_19879_())) continue
            box(buf, pose, cam, player)
        }

        tesselator.m_85914_()
        RenderSystem.lineWidth(1.0f)
        RenderSystem.enableCull()
        RenderSystem.disableBlend()
        RenderSystem.enableDepthTest()
    }

    private fun box(buf: BufferBuilder, pose: Matrix4f, cam: Vec3, player: Player) {
        // Grows the bounding box by 0.06 on every side so the lines sit just outside the player.
        val bb = player.m_20191_().m_82377_(0.06, 0.06, 0.06)
        val x0 = bb.f_82288_
        val y0 = bb.f_82289_
        val z0 = bb.f_82290_
        val x1 = bb.f_82291_
        val y1 = bb.f_82292_
        val z1 = bb.f_82293_

        fun line(ax: Double, ay: Double, az: Double, bx: Double, by: Double, bz: Double) {
            vertex(buf, pose, cam, ax, ay, az)
            vertex(buf, pose, cam, bx, by, bz)
        }

        // Twelve edges: four on the bottom face, four on the top face, then four verticals joining
        // them.
        line(x0, y0, z0, x1, y0, z0)
        line(x1, y0, z0, x1, y0, z1)
        line(x1, y0, z1, x0, y0, z1)
        line(x0, y0, z1, x0, y0, z0)
        line(x0, y1, z0, x1, y1, z0)
        line(x1, y1, z0, x1, y1, z1)
        line(x1, y1, z1, x0, y1, z1)
        line(x0, y1, z1, x0, y1, z0)
        line(x0, y0, z0, x0, y1, z0)
        line(x1, y0, z0, x1, y1, z0)
        line(x1, y0, z1, x1, y1, z1)
        line(x0, y0, z1, x0, y1, z1)
    }

    private fun vertex(
        buf: BufferBuilder,
        pose: Matrix4f,
        cam: Vec3,
        x: Double,
        y: Double,
        z: Double,
    ) {
        buf.m_252986_(pose, (x - cam.f_82479_).toFloat(), (y - cam.f_82480_).toFloat(), (z - cam.f_82481_).toFloat())
            .m_85950_(1.0f, 0.32f, 0.22f, 0.9f)
            .m_5752_()
    }
}
