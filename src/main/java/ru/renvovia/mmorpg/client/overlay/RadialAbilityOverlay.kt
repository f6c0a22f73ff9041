/*
 * Draws a radial ability menu over the HUD for the mage or druid class and turns the cursor's
 * position into a pick that is sent to the server. open sets the mode, releaseMouse records
 * whether the overlay itself changed the mouse, and centerCursor moves the cursor to the window
 * center. Each onRender pass after the hotbar recomputes the selection from the cursor, then
 * paints the sectors, icons and labels. confirmSelection (also reached through onMouseRelease)
 * sends whatever the last frame selected, then close resets the state and undoes the mouse change.
 */
package ru.renvovia.mmorpg.client.overlay

import com.mojang.blaze3d.systems.RenderSystem
import com.mojang.blaze3d.vertex.DefaultVertexFormat
import com.mojang.blaze3d.vertex.Tesselator
import com.mojang.blaze3d.vertex.VertexFormat

import kotlin.jvm.JvmStatic
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.sin

import net.minecraft.client.Minecraft
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.renderer.GameRenderer
import net.minecraft.client.resources.language.I18n
import net.minecraft.resources.ResourceLocation
import net.minecraft.util.Mth
import net.minecraftforge.api.distmarker.Dist
import net.minecraftforge.client.event.RenderGuiOverlayEvent
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay
import net.minecraftforge.eventbus.api.SubscribeEvent
import net.minecraftforge.fml.common.Mod

import org.joml.Matrix4f
import org.lwjgl.glfw.GLFW

import ru.renvovia.mmorpg.Morpg
import ru.renvovia.mmorpg.core.network.DruidRadialActionPayload
import ru.renvovia.mmorpg.core.network.MageRadialSpellPayload
import ru.renvovia.mmorpg.core.network.MorpgNetworking

@Mod.EventBusSubscriber(modid = "dispersion", bus = Mod.EventBusSubscriber.Bus.FORGE, value = [Dist.CLIENT])
object RadialAbilityOverlay {
    /**
     * Ring radii in GUI units. Sectors span INNER to OUTER, but hit-testing in selectMage and
     * selectDruid uses its own 28 to 120 band.
     */
    private const val OUTER = 102
    private const val INNER = 32
    private const val ICON_SIZE = 22
    private const val LABEL_RADIUS = 78
    private const val LABEL_Y_OFFSET = 6
    private const val SELECTION_OUTER = 120.0

    private val MAGE_IDS = arrayOf(
        "enlightenment",
        "fireball",
        "blink",
        "mass_teleport",
        "smoke_screen",
        "blizzard",
        "black_hole",
    )
    private val MAGE_ICONS = arrayOf(
        tex("gui/mage/enlightenment.png"),
        tex("gui/mage/fireball.png"),
        tex("gui/mage/blink.png"),
        tex("gui/mage/mass_teleport.png"),
        tex("gui/mage/smoke_screen.png"),
        tex("gui/mage/blizzard.png"),
        tex("gui/mage/black_hole.png"),
    )
    /**
     * These three per-spell tweaks are indexed in parallel with MAGE_IDS and MAGE_ICONS, so all
     * five arrays must keep the same length (7) and order.
     */
    private val MAGE_LABEL_RADII = intArrayOf(74, 74, 72, 71, 71, 72, 74)
    private val MAGE_LABEL_X = intArrayOf(0, 6, 10, 8, -8, -10, -6)
    private val MAGE_LABEL_Y = intArrayOf(-6, -2, 0, 9, 9, 0, -2)
    // Радиальный центр: форма вверху, аггро слева, перемещение справа.
    private val DRUID_IDS = arrayOf("form", "aggro", "follow")
    private val DRUID_BASE_KEYS = arrayOf(
        "screen.mmorpg.radial.druid.form",
        "screen.mmorpg.radial.druid.aggro",
        "screen.mmorpg.radial.druid.expand",
    )
    private val DRUID_ALT_KEYS = arrayOf(
        "screen.mmorpg.radial.druid.form",
        "screen.mmorpg.radial.druid.deaggro",
        "screen.mmorpg.radial.druid.contract",
    )
    private val DRUID_BASE_ICONS = arrayOf(
        tex("gui/druid/druid_ultimate.png"),
        tex("gui/druid/aggro_mobs.png"),
        tex("gui/druid/expand.png"),
    )
    private val DRUID_ALT_ICONS = arrayOf(
        tex("gui/druid/druid_ultimate.png"),
        tex("gui/druid/deaggro_mobs.png"),
        tex("gui/druid/contract.png"),
    )
    /**
     * Angles in degrees with screen y pointing down, so -90 is straight up. Each center is 120
     * apart, matching the fixed step in drawDruid so the three sectors tile the full circle.
     */
    private val DRUID_CENTERS = doubleArrayOf(-90.0, 150.0, 30.0)

    private var mode = Mode.NONE
    private var selectedMage = -1
    private var selectedDruid = ""
    /**
     * True only when releaseMouse acted, so restoreMouse undoes only a change this overlay made.
     */
    private var mouseReleasedByOverlay = false

    enum class Mode {
        NONE,
        MAGE,
        DRUID,
    }

    @JvmStatic
    fun open(classId: String) {
        // Any other class id leaves the mode at NONE, so the menu stays hidden and the mouse is
        // left untouched.
        mode = when (classId) {
            "mage" -> Mode.MAGE
            "druid" -> Mode.DRUID
            else -> Mode.NONE
        }
        resetPointer()
        if (mode != Mode.NONE) {
            releaseMouse()
            centerCursor()
        }
    }

    @JvmStatic
    fun close() {
        // The early return keeps a second close from running restoreMouse again.
        if (mode == Mode.NONE) return
        mode = Mode.NONE
        selectedMage = -1
        selectedDruid = ""
        restoreMouse()
    }

    @JvmStatic
    fun resetPointer() {
        selectedMage = -1
        selectedDruid = ""
    }

    @JvmStatic
    fun confirmSelection() {
        if (mode == Mode.NONE) return
        // selectedMage is -1 outside the ring, so the indices check sends nothing for a release
        // near the center or far outside.
        if (mode == Mode.MAGE && selectedMage in MAGE_IDS.indices) {
            MorpgNetworking.toServer(MageRadialSpellPayload(MAGE_IDS[selectedMage]))
            close()
            return
        }
        if (mode == Mode.DRUID && selectedDruid.isNotEmpty()) {
            MorpgNetworking.toServer(DruidRadialActionPayload(selectedDruid))
        }
        // Every path ends closed, whether or not anything was sent.
        close()
    }

    @JvmStatic
    fun onMouseRelease() = confirmSelection()

    @SubscribeEvent
    @JvmStatic
    fun onRender(event: RenderGuiOverlayEvent.Post) {
        // Drawing is tied to the post event of the hotbar layer, so it happens once per frame. It
        // skips frames where f_91074_ is null or f_91080_ is set.
        if (mode == Mode.NONE || event.overlay != VanillaGuiOverlay.HOTBAR.type()) return
        val mc = Minecraft.m_91087_()
        if (mc.f_91074_ == null || mc.f_91080_ != null) return
        val gg = event.guiGraphics
        val width = mc.m_91268_().m_85445_()
        val height = mc.m_91268_().m_85446_()
        val cx = width / 2
        val cy = height / 2
        // dx and dy are the cursor offset from the screen center in GUI units, the same space the
        // sectors are drawn in.
        val mouse = mouseGui(mc)
        val dx = mouse[0] - cx
        val dy = mouse[1] - cy
        gg.m_280509_(0, 0, width, height, 0x5C000000)
        if (mode == Mode.MAGE) {
            // The selection is recomputed every frame from the cursor, so confirmSelection acts on
            // whatever the last rendered frame picked.
            selectedMage = selectMage(dx, dy)
            drawMage(gg, mc, cx, cy)
        } else {
            selectedDruid = selectDruid(dx, dy)
            drawDruid(gg, mc, cx, cy)
        }
        // Drawn after the sectors so the dark hub covers their inner edge, with a small dot on
        // top.
        fillCircle(gg, cx, cy, INNER, 0xD0101014.toInt())
        fillCircle(gg, cx, cy, 6, 0x66101014)
    }

    private fun drawMage(gg: GuiGraphics, mc: Minecraft, cx: Int, cy: Int) {
        // With 7 spells the step is 360/7 ≈ 51.43°. Spell 0 is centered at -90 (top), spell 1 at
        // about -38.57, and so on clockwise.
        val step = 360.0 / MAGE_IDS.size
        MAGE_IDS.indices.forEach { i ->
            val center = -90.0 + i * step
            val selected = i == selectedMage
            fillSector(gg, cx, cy, INNER, OUTER, center - step / 2, center + step / 2, if (selected) 0xB06766FF.toInt() else 0x78323363)
            drawSegment(gg, mc, MAGE_ICONS[i], I18n.m_118938_("ability.mmorpg.${MAGE_IDS[i]}"), cx, cy, center, selected,
                MAGE_LABEL_RADII[i], MAGE_LABEL_X[i], MAGE_LABEL_Y[i])
        }
    }

    private fun drawDruid(gg: GuiGraphics, mc: Minecraft, cx: Int, cy: Int) {
        val aggroed = AbilityHudCache.druidPetsAggroed
        val expanded = AbilityHudCache.druidFollowExpanded
        val step = 120.0
        DRUID_IDS.indices.forEach { i ->
            val selected = DRUID_IDS[i] == selectedDruid
            val center = DRUID_CENTERS[i]
            // Only aggro (index 1) and follow (index 2) swap to the alternate key and icon, driven
            // by the cached pet state. Index 0 is the same in both arrays.
            val alt = (i == 1 && aggroed) || (i == 2 && expanded)
            val label = I18n.m_118938_(if (alt) DRUID_ALT_KEYS[i] else DRUID_BASE_KEYS[i])
            val icon = if (alt) DRUID_ALT_ICONS[i] else DRUID_BASE_ICONS[i]
            fillSector(gg, cx, cy, INNER, OUTER, center - step / 2, center + step / 2, if (selected) 0xB048B57A.toInt() else 0x78407356)
            drawSegment(gg, mc, icon, label, cx, cy, center, selected, LABEL_RADIUS, 0, 0)
        }
    }

    private fun drawSegment(
        gg: GuiGraphics,
        mc: Minecraft,
        icon: ResourceLocation,
        label: String,
        cx: Int,
        cy: Int,
        angleDeg: Double,
        selected: Boolean,
        textRadius: Int,
        textOffsetX: Int,
        textOffsetY: Int,
    ) {
        val radians = Math.toRadians(angleDeg)
        val iconRadius = 56
        // The icon sits 56 units out along the angle and is shifted by ICON_SIZE/2 = 11 to center
        // it. At -90 that gives ix = cx - 11 and iy = cy - 67.
        val ix = cx + Math.round(cos(radians) * iconRadius).toInt() - ICON_SIZE / 2
        val iy = cy + Math.round(sin(radians) * iconRadius).toInt() - ICON_SIZE / 2
        RenderSystem.enableBlend()
        RenderSystem.defaultBlendFunc()
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f)
        gg.m_280163_(icon, ix, iy, 0f, 0f, ICON_SIZE, ICON_SIZE, ICON_SIZE, ICON_SIZE)
        val tx = (cx + cos(radians) * textRadius + textOffsetX).toFloat()
        val ty = (cy + sin(radians) * textRadius + LABEL_Y_OFFSET + textOffsetY).toFloat()
        val scale = labelScale(mc, label)
        // The check uses the scaled width. A 150-wide label gets scale 0.42, and 150 × 0.42 = 63 >
        // 54, so the label goes through the shortening call with 54/0.42 ≈ 128 unscaled units.
        val drawn = if (mc.f_91062_.m_92895_(label) * scale > 54f) mc.f_91062_.m_92834_(label, (54f / scale).toInt()) else label
        drawScaledCentered(gg, mc, drawn, tx, ty, scale, if (selected) 0xFFFFFFFF.toInt() else 0xFFD9D9D9.toInt())
    }

    private fun tex(path: String) = Morpg.mod("textures/$path")

    private fun drawScaledCentered(gg: GuiGraphics, mc: Minecraft, text: String, centerX: Float, centerY: Float, scale: Float, color: Int) {
        val pose = gg.m_280168_()
        pose.m_85836_()
        pose.m_85837_(centerX.toDouble(), centerY.toDouble(), 0.0)
        pose.m_85841_(scale, scale, 1f)
        // Offsetting by minus half the text width and half of f_92710_ puts the text's middle on
        // centerX, centerY after the translate and scale.
        gg.m_280056_(mc.f_91062_, text, -mc.f_91062_.m_92895_(text) / 2, -mc.f_91062_.f_92710_ / 2, color, true)
        pose.m_85849_()
    }

    private fun labelScale(mc: Minecraft, label: String): Float {
        val width = mc.f_91062_.m_92895_(label)
        // Labels up to 40 wide keep full size. Wider ones shrink to fit 40 (60 → 0.667) but never
        // below 0.42 (120 → 0.333, clamped to 0.42).
        if (width <= 40) return 1f
        return Mth.m_14036_(40f / width, 0.42f, 1f)
    }

    private fun selectMage(dx: Double, dy: Double): Int {
        val distanceSq = dx * dx + dy * dy
        // Only a band 28 to 120 units from the center selects anything. For example dx = 0 and dy
        // = -50 gives 2500, inside 784..14400.
        if (distanceSq < 28.0 * 28.0 || distanceSq > 120.0 * 120.0) return -1
        // atan2(dy, dx) is in (-180, 180] degrees. dy = -50, dx = 0 gives -90, which is closest to
        // spell 0's center.
        val angle = Math.toDegrees(atan2(dy, dx))
        val step = 360.0 / MAGE_IDS.size
        var best = -1
        var bestDistance = 999.0
        for (i in MAGE_IDS.indices) {
            val center = normalizeAngle(-90.0 + i * step)
            val distance = abs(shortestAngle(angle, center))
            // Strict less-than means a tie on a sector boundary goes to the lower index.
            if (distance < bestDistance) {
                bestDistance = distance
                best = i
            }
        }
        return best
    }

    private fun selectDruid(dx: Double, dy: Double): String {
        val distanceSq = dx * dx + dy * dy
        if (distanceSq < 28.0 * 28.0 || distanceSq > 120.0 * 120.0) return ""
        // For example dx = -40 and dy = 20 gives about 153.4°, nearest to 150, so "aggro" is
        // picked.
        val angle = Math.toDegrees(atan2(dy, dx))
        var best = -1
        var bestDistance = 999.0
        for (i in DRUID_CENTERS.indices) {
            val distance = abs(shortestAngle(angle, DRUID_CENTERS[i]))
            if (distance < bestDistance) { bestDistance = distance; best = i }
        }
        return if (best >= 0) DRUID_IDS[best] else ""
    }

    /**
     * Returns the signed difference wrapped into [-180, 180]. For a = 170 and b = -170 the raw 340
     * becomes -20, so the distance is 20, not 340.
     */
    private fun shortestAngle(a: Double, b: Double): Double {
        var diff = normalizeAngle(a) - normalizeAngle(b)
        while (diff > 180.0) diff -= 360.0
        while (diff < -180.0) diff += 360.0
        return diff
    }

    private fun normalizeAngle(angle: Double): Double {
        var v = angle
        while (v < -180.0) v += 360.0
        while (v > 180.0) v -= 360.0
        return v
    }

    private fun mouseGui(mc: Minecraft): DoubleArray {
        val x = DoubleArray(1)
        val y = DoubleArray(1)
        GLFW.glfwGetCursorPos(mc.m_91268_().m_85439_(), x, y)
        val scale = mc.m_91268_().m_85449_()
        // Divides raw window cursor coordinates by the scale value to reach GUI units. At scale 3,
        // (960, 540) becomes (320, 180).
        return doubleArrayOf(x[0] / scale, y[0] / scale)
    }

    private fun releaseMouse() {
        val mc = Minecraft.m_91087_()
        // Acts only when f_91067_ exists and f_91080_ is null, and records in the flag whether it
        // did.
        if (mc.f_91067_ != null && mc.f_91080_ == null) {
            mc.f_91067_.m_91602_()
            mouseReleasedByOverlay = true
        } else {
            mouseReleasedByOverlay = false
        }
    }

    private fun restoreMouse() {
        if (!mouseReleasedByOverlay) return
        val mc = Minecraft.m_91087_()
        // The flag is cleared before the call, so a later close cannot repeat it.
        mouseReleasedByOverlay = false
        if (mc.f_91067_ != null && mc.f_91080_ == null) {
            mc.f_91067_.m_91601_()
        }
    }

    private fun centerCursor() {
        val mc = Minecraft.m_91087_()
        GLFW.glfwSetCursorPos(mc.m_91268_().m_85439_(), mc.m_91268_().m_85443_() / 2.0, mc.m_91268_().m_85444_() / 2.0)
    }

    private fun fillCircle(gg: GuiGraphics, cx: Int, cy: Int, radius: Int, color: Int) {
        // With inner 0 the strip's inner vertices all collapse onto the center, so a 0 to 360
        // sector becomes a solid disc.
        fillSector(gg, cx, cy, 0, radius, 0.0, 360.0, color)
    }

    private fun fillSector(gg: GuiGraphics, cx: Int, cy: Int, inner: Int, outer: Int, startDeg: Double, endDeg: Double, color: Int) {
        // Unpacks ARGB into floats. For 0xB06766FF, alpha is 0xB0/255 ≈ 0.69.
        val a = (color ushr 24 and 0xFF) / 255f
        val r = (color ushr 16 and 0xFF) / 255f
        val g = (color ushr 8 and 0xFF) / 255f
        val b = (color and 0xFF) / 255f
        val pose: Matrix4f = gg.m_280168_().m_85850_().m_252922_()
        RenderSystem.enableBlend()
        RenderSystem.defaultBlendFunc()
        RenderSystem.setShader { GameRenderer.m_172811_() }
        val tesselator = Tesselator.m_85913_()
        val buffer = tesselator.m_85915_()
        // About one segment per 8°, with at least 8. A 51.43° mage sector gets 8 segments, and a
        // full circle gets 45.
        val steps = maxOf(8, ceil(abs(endDeg - startDeg) / 8.0).toInt())
        buffer.m_166779_(VertexFormat.Mode.TRIANGLE_STRIP, DefaultVertexFormat.f_85815_)
        // The inclusive range emits steps+1 outer/inner vertex pairs, alternating so the triangle
        // strip fills the band between the two radii.
        for (i in 0..steps) {
            val angle = Math.toRadians(startDeg + (endDeg - startDeg) * i / steps)
            val c = cos(angle).toFloat()
            val s = sin(angle).toFloat()
            buffer.m_252986_(pose, cx + c * outer, cy + s * outer, 0f).m_85950_(r, g, b, a).m_5752_()
            buffer.m_252986_(pose, cx + c * inner, cy + s * inner, 0f).m_85950_(r, g, b, a).m_5752_()
        }
        tesselator.m_85914_()
        RenderSystem.disableBlend()
    }
}
