/*
 * Reads the world border every frame and draws only while its target size differs from the current
 * size by at least 2. After the hotbar it draws a HUD line, and after particles it draws rings and
 * posts on the target circle around the border centre. Both handlers keep no state. The world pass
 * sets blending, culling, shader and line width, puts every line into one batch, then restores
 * width, culling and blending.
 */
package ru.renvovia.mmorpg.client.overlay

import com.mojang.blaze3d.systems.RenderSystem
import com.mojang.blaze3d.vertex.BufferBuilder
import com.mojang.blaze3d.vertex.DefaultVertexFormat
import com.mojang.blaze3d.vertex.Tesselator
import com.mojang.blaze3d.vertex.VertexFormat
import kotlin.jvm.JvmStatic
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.sin
import net.minecraft.client.Minecraft
import net.minecraft.client.renderer.GameRenderer
import net.minecraft.network.chat.Component
import net.minecraft.world.phys.Vec3
import net.minecraftforge.api.distmarker.Dist
import net.minecraftforge.client.event.RenderGuiOverlayEvent
import net.minecraftforge.client.event.RenderLevelStageEvent
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay
import net.minecraftforge.eventbus.api.SubscribeEvent
import net.minecraftforge.fml.common.Mod
import org.joml.Matrix4f

@Mod.EventBusSubscriber(modid = "dispersion", value = [Dist.CLIENT], bus = Mod.EventBusSubscriber.Bus.FORGE)
object ClientBorderPreview {

    @SubscribeEvent
    @JvmStatic
    fun onHud(event: RenderGuiOverlayEvent.Post) {
        if (event.overlay != VanillaGuiOverlay.HOTBAR.type()) return
        val mc = Minecraft.m_91087_()
        val player = mc.f_91074_ ?: return
        if (mc.f_91066_.f_92062_ || player.m_5833_()) return
        val border = player.m_9236_().m_6857_()
        val current = border.m_61959_()
        val target = border.m_61961_()
        // A difference under 2 counts as no movement, so small changes show nothing.
        if (abs(target - current) < 2.0) return
        // The remaining time is in milliseconds; it is divided by 1000 and floored at 1 so the
        // message never reads 0: 30000 gives 30, and 500 gives 0, which is raised to 1.
        val seconds = (border.m_61960_() / 1000L).coerceAtLeast(1L)
        // target is used as a diameter, so 200 gives a radius of 100; a player 130 from the centre
        // then gets distToFinal 30, and inside the final circle the value is negative.
        val finalRadius = target / 2.0
        val distToFinal = hypot(
            player.m_20185_() - border.m_6347_(),
            player.m_20189_() - border.m_6345_()
        ) - finalRadius
        val text = Component.m_237110_(
            "message.dispersion.border.shrink",
            target.toInt(),
            seconds,
            border.m_61925_(player).toInt(),
            distToFinal.toInt()
        )
        val font = mc.f_91062_
        // Half the window width, used as the x of the text, which is drawn at y 18.
        val screenW = mc.m_91268_().m_85445_() / 2
        event.guiGraphics.m_280653_(font, text, screenW, 18, 0xFFFFC14A.toInt())
    }

    @SubscribeEvent
    @JvmStatic
    fun onWorld(event: RenderLevelStageEvent) {
        if (event.stage != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return
        val mc = Minecraft.m_91087_()
        val player = mc.f_91074_ ?: return
        val border = player.m_9236_().m_6857_()
        val current = border.m_61959_()
        val target = border.m_61961_()
        if (abs(target - current) < 2.0) return

        val radius = target / 2.0
        // Skips circles with a radius under 1 block, where the rings would shrink to a point.
        if (radius < 1.0) return

        val cam = event.camera.m_90583_()
        val cx = border.m_6347_()
        val cz = border.m_6345_()
        // Vertices are written relative to the camera position and then transformed by this pose
        // matrix.
        val pose = event.poseStack.m_85850_().m_252922_()

        RenderSystem.enableBlend()
        RenderSystem.defaultBlendFunc()
        RenderSystem.disableCull()
        RenderSystem.setShader(GameRenderer::m_172811_)
        RenderSystem.lineWidth(2.5f)

        val tesselator = Tesselator.m_85913_()
        val buf = tesselator.m_85915_()

        // Кольцо на нескольких высотах — под ногами, на уровне глаз и над головой.
        val heights = doubleArrayOf(
            player.m_20186_() + 0.05,
            player.m_20186_() + 1.6,
            player.m_20186_() + 3.2,
        )
        buf.m_166779_(VertexFormat.Mode.DEBUG_LINES, DefaultVertexFormat.f_85815_)
        // 96 segments give 3.75 degrees each, so at radius 100 each chord is about 6.5 blocks.
        // Each segment emits two vertices because DEBUG_LINES joins consecutive vertices in pairs
        // to form separate lines.
        val segs = 96
        for (h in heights) {
            for (i in 0 until segs) {
                val a0 = i.toDouble() / segs * Math.PI * 2
                val a1 = (i + 1).toDouble() / segs * Math.PI * 2
                val x0 = cx + cos(a0) * radius
                val z0 = cz + sin(a0) * radius
                val x1 = cx + cos(a1) * radius
                val z1 = cz + sin(a1) * radius
                vertex(buf, pose, cam, x0, h, z0)
                vertex(buf, pose, cam, x1, h, z1)
            }
        }

        // Вертикальные «рёбра» стены в 16 точках.
        val posts = 16
        // Posts run from just below the player's feet to 8 blocks above, so they follow the
        // player's height.
        val y0 = player.m_20186_() - 0.2
        val y1 = player.m_20186_() + 8.0
        for (i in 0 until posts) {
            val a = i.toDouble() / posts * Math.PI * 2
            val x = cx + cos(a) * radius
            val z = cz + sin(a) * radius
            vertex(buf, pose, cam, x, y0, z)
            vertex(buf, pose, cam, x, y1, z)
        }

        // Each frame sends 3 × 96 × 2 + 16 × 2 = 608 vertices in a single draw.
        tesselator.m_85914_()

        // Resets the state changed above so later rendering does not inherit wide lines, disabled
        // culling or blending.
        RenderSystem.lineWidth(1.0f)
        RenderSystem.enableCull()
        RenderSystem.disableBlend()
    }

    private fun vertex(
        buf: BufferBuilder,
        pose: Matrix4f,
        cam: Vec3,
        x: Double,
        y: Double,
        z: Double,
    ) {
        // Subtracting the camera position keeps the numbers small before the cast to float, which
        // avoids precision loss far from the origin.
        buf.m_252986_(pose, (x - cam.f_82479_).toFloat(), (y - cam.f_82480_).toFloat(), (z - cam.f_82481_).toFloat())
            .m_85950_(1.0f, 0.78f, 0.22f, 0.92f)
            .m_5752_()
    }
}
