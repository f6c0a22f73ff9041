/*
 * Resolves HUD colors and decoration style from ClientHudSettings on every read, and uses them to
 * draw panels, cards, tooltips, progress bars and item trays onto a GuiGraphics. No color is
 * cached, so a settings change shows on the next draw. The public draw methods layer
 * palette-colored rectangles under textured overlays. Those overlays come from blitDeco or
 * blitTray, which tint a texture by the accent, scale it inside a pushed pose, and then reset the
 * shader color and blending. All colors are packed ARGB ints.
 */
package ru.renvovia.mmorpg.client.ui

import com.mojang.blaze3d.systems.RenderSystem
import net.minecraft.client.gui.Font
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.resources.ResourceLocation
import ru.renvovia.mmorpg.Morpg
import ru.renvovia.mmorpg.client.MorpgGuiIcons
import ru.renvovia.mmorpg.client.data.ClientHudSettings

/**
 * Client-only palette and GUI decoration helpers driven by [ClientHudSettings].
 */
object ClientTheme {
    /**
     * blitTray draws this texture as an 18x18 region.
     */
    private val TRAY_TEX = Morpg.mod("textures/gui/slot_tray.png")
    private val DECO_HEADER = Morpg.mod("textures/gui/deco/header.png")
    private val DECO_CORNER = Morpg.mod("textures/gui/deco/corner.png")
    private val DECO_CREST = Morpg.mod("textures/gui/deco/crest.png")
    private val DECO_DIVIDER = Morpg.mod("textures/gui/deco/divider.png")
    private val DECO_HINT = Morpg.mod("textures/gui/deco/hint.png")
    private val DECO_TOOLTIP = Morpg.mod("textures/gui/deco/tooltip.png")
    private val DECO_FILL = Morpg.mod("textures/gui/deco/fill.png")

    /**
     * In every entry, accent, slotEdge and title have alpha 0xFF. Panel, header and slot are
     * translucent, with alpha 0xC4, 0xD2 and 0xCC.
     */
    enum class Palette(
        val id: String,
        val accent: Int,
        val panel: Int,
        val header: Int,
        val slot: Int,
        val slotEdge: Int,
        val title: Int,
    ) {
        GOLD("gold", 0xFFC9A227.toInt(), 0xC4121418.toInt(), 0xD21C1810.toInt(), 0xCC16140E.toInt(), 0xFFB8922A.toInt(), 0xFFE8D48A.toInt()),
        BLOOD("blood", 0xFFC43B3B.toInt(), 0xC4181012.toInt(), 0xD2281214.toInt(), 0xCC1A0E10.toInt(), 0xFF9A2A2A.toInt(), 0xFFF0C4C4.toInt()),
        ICE("ice", 0xFF6EC8E6.toInt(), 0xC410161C.toInt(), 0xD2142228.toInt(), 0xCC0E161C.toInt(), 0xFF4AA0C0.toInt(), 0xFFD4F0FA.toInt()),
        VOID("void", 0xFFA46CFF.toInt(), 0xC4121018.toInt(), 0xD21C1428.toInt(), 0xCC120E18.toInt(), 0xFF7A48C8.toInt(), 0xFFE6D8FF.toInt()),
        FOREST("forest", 0xFF6BC46A.toInt(), 0xC4101612.toInt(), 0xD2142218.toInt(), 0xCC0E1812.toInt(), 0xFF3E8A48.toInt(), 0xFFD4F0D0.toInt());

        companion object {
            /**
             * An unknown or empty id falls back to GOLD rather than failing.
             */
            fun byId(id: String): Palette =
                entries.firstOrNull { it.id == id } ?: GOLD
        }
    }

    enum class TrayStyle(val id: String) {
        CLASSIC("classic"),
        ORNATE("ornate"),
        MINIMAL("minimal");

        companion object {
            /**
             * An unknown id falls back to ORNATE.
             */
            fun byId(id: String): TrayStyle =
                entries.firstOrNull { it.id == id } ?: ORNATE
        }
    }

    /**
     * These getters re-read ClientHudSettings on each access.
     */
    val palette: Palette get() = Palette.byId(ClientHudSettings.themeId)
    val trayStyle: TrayStyle get() = TrayStyle.byId(ClientHudSettings.trayStyle)
    val traysEnabled: Boolean get() = ClientHudSettings.inventoryTrays

    /**
     * An override of 0 counts as unset, so fully transparent black can never be chosen as an
     * override.
     */
    val accent: Int
        get() = ClientHudSettings.accentOverride.takeIf { it != 0 } ?: palette.accent

    val panel: Int get() = palette.panel
    val header: Int get() = palette.header
    val slot: Int get() = palette.slot
    /**
     * Moves the palette edge 45% toward the accent. For GOLD with no override, red goes from 184
     * (0xB8) toward 201 (0xC9): 184 + 17 * 0.45 = 191.65, truncated to 191.
     */
    val slotEdge: Int get() = mix(palette.slotEdge, accent, 0.45f)
    val title: Int get() = palette.title

    /**
     * Lays down the whole rectangle in panel color. It then adds one-pixel strips: accent along
     * the top, slotEdge along the bottom, left and right. Last comes an inset row just under the
     * top strip, in accent at alpha 40 of 255.
     */
    fun drawPanel(gg: GuiGraphics, x0: Int, y0: Int, x1: Int, y1: Int) {
        gg.m_280509_(x0, y0, x1, y1, panel)
        gg.m_280509_(x0, y0, x1, y0 + 1, accent)
        gg.m_280509_(x0, y1 - 1, x1, y1, slotEdge)
        gg.m_280509_(x0, y0, x0 + 1, y1, slotEdge)
        gg.m_280509_(x1 - 1, y0, x1, y1, slotEdge)
        gg.m_280509_(x0 + 1, y0 + 1, x1 - 1, y0 + 2, withAlpha(accent, 40))
    }

    fun drawShell(gg: GuiGraphics, x0: Int, y0: Int, x1: Int, y1: Int) {
        // This faint halo extends two pixels past every edge. It is drawn first so the panel
        // covers its interior.
        gg.m_280509_(x0 - 2, y0 - 2, x1 + 2, y1 + 2, withAlpha(accent, 42))
        drawPanel(gg, x0, y0, x1, y1)
        // The header ornament is inset 14 pixels on each side, so a width of 100 gives a 72-pixel
        // strip.
        if (x1 - x0 > 64) {
            blitDeco(gg, DECO_HEADER, x0 + 14, y0 + 1, x1 - x0 - 28, 8, 256, 64, 0.22f)
        }
        // Corner size is min(10, width/8, height/8), but at least 6. For example, 200x40 gives
        // min(10, 25, 5) = 5, which is raised to 6.
        drawCorners(gg, x0, y0, x1, y1, size = minOf(10, (x1 - x0) / 8, (y1 - y0) / 8).coerceAtLeast(6))
    }

    fun drawProgress(gg: GuiGraphics, x: Int, y: Int, width: Int, height: Int, progress: Float) {
        // Fill spans the interior (width minus 2) scaled by the clamped progress, then truncated.
        // Width 50 at progress 0.5 gives 24 pixels.
        val fill = ((width - 2) * progress.coerceIn(0f, 1f)).toInt().coerceAtLeast(0)
        gg.m_280509_(x - 1, y - 1, x + width + 1, y + height + 1, withAlpha(0x000000, 102))
        gg.m_280509_(x, y, x + width, y + height, slot)
        // When progress truncates to 0, the bar and its highlight line are both skipped.
        if (fill > 0) {
            gg.m_280509_(x + 1, y + 1, x + 1 + fill, y + height - 1, accent)
            gg.m_280509_(x + 1, y + 1, x + 1 + fill, y + 2, withAlpha(0xFFFFFF, 55))
        }
    }

    fun drawCard(
        gg: GuiGraphics,
        font: Font,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        title: String,
        icon: MorpgGuiIcons.Id? = null,
    ) {
        gg.m_280509_(left - 1, top - 1, right + 1, bottom + 1, withAlpha(accent, 55))
        gg.m_280509_(left, top, right, bottom, panel)
        gg.m_280509_(left + 1, top + 1, right - 1, bottom - 1, withAlpha(0x000000, 28))
        // The header band is 18 pixels tall, and its bottom row (top+17) gets a faint accent
        // separator.
        gg.m_280509_(left, top, right, top + 18, header)
        gg.m_280509_(left, top, right, top + 1, accent)
        gg.m_280509_(left, top + 17, right, top + 18, withAlpha(accent, 70))
        if (icon != null) {
            MorpgGuiIcons.blit(gg, icon, left + 3, top + 1, 16)
        }
        // The title starts after whatever offset titleOffset gives for the icon, or for null. Its
        // width limit never drops below 8.
        val titleX = left + MorpgGuiIcons.titleOffset(icon)
        val titleMax = (right - 10 - titleX).coerceAtLeast(8)
        gg.m_280488_(font, font.m_92834_(title, titleMax), titleX, top + 6, this.title)
        blitDeco(gg, DECO_DIVIDER, left + 8, top + 16, (right - left - 16).coerceAtLeast(8), 4, 256, 32, 0.62f)
        drawCorners(gg, left, top, right, bottom, size = minOf(6, (right - left) / 8, (bottom - top) / 8).coerceAtLeast(4))
    }

    fun drawHint(gg: GuiGraphics, x: Int, y: Int, size: Int = 10) {
        blitDeco(gg, DECO_HINT, x, y, size, size, 32, 32, 0.95f)
    }

    fun drawCrest(gg: GuiGraphics, x: Int, y: Int, size: Int, alpha: Float = 0.22f) {
        blitDeco(gg, DECO_CREST, x, y, size, size, 128, 128, alpha)
    }

    fun drawFill(gg: GuiGraphics, x: Int, y: Int, size: Int, alpha: Float = 0.16f) {
        blitDeco(gg, DECO_FILL, x, y, size, size, 128, 128, alpha)
    }

    /**
     * Alpha 210 replaces the palette panel's own alpha. Corner size is fixed at 10, so tooltips
     * under 20 pixels in either dimension get no corners.
     */
    fun drawTooltipPanel(gg: GuiGraphics, x0: Int, y0: Int, x1: Int, y1: Int) {
        gg.m_280509_(x0, y0, x1, y1, withAlpha(panel, 210))
        blitDeco(gg, DECO_TOOLTIP, x0, y0, (x1 - x0).coerceAtLeast(8), (y1 - y0).coerceAtLeast(8), 256, 128, 0.38f)
        gg.m_280509_(x0, y0, x1, y0 + 1, accent)
        gg.m_280509_(x0, y1 - 1, x1, y1, slotEdge)
        drawCorners(gg, x0, y0, x1, y1, size = 10)
    }

    fun drawItemTray(gg: GuiGraphics, x: Int, y: Int, size: Int) {
        // The style is re-resolved from settings on every call.
        when (trayStyle) {
            TrayStyle.CLASSIC -> {
                gg.m_280509_(x - 1, y - 1, x + size + 1, y + size + 1, slotEdge)
                gg.m_280509_(x, y, x + size, y + size, slot)
                gg.m_280509_(x, y, x + size, y + 1, withAlpha(accent, 120))
            }
            TrayStyle.ORNATE -> {
                gg.m_280509_(x, y, x + size, y + size, slot)
                // The ornate texture starts one pixel outside the slot and spans size+2, framing
                // the slot fill on all sides.
                blitTray(gg, x - 1, y - 1, size + 2)
            }
            TrayStyle.MINIMAL -> {
                gg.m_280509_(x, y, x + size, y + size, withAlpha(slot, 180))
                gg.m_280509_(x, y, x + size, y + 1, accent)
                gg.m_280509_(x, y + size - 1, x + size, y + size, accent)
                gg.m_280509_(x, y, x + 1, y + size, slotEdge)
                gg.m_280509_(x + size - 1, y, x + size, y + size, slotEdge)
            }
        }
    }

    fun drawCorners(
        gg: GuiGraphics,
        x0: Int,
        y0: Int,
        x1: Int,
        y1: Int,
        size: Int,
    ) {
        // Skips the corners when two of them would not fit along each side, so they never overlap.
        if (x1 - x0 < size * 2 || y1 - y0 < size * 2) return
        // Each call flips the same corner texture with sx and sy, so one image serves all four
        // corners.
        blitDeco(gg, DECO_CORNER, x0, y0, size, size, 64, 64, 0.88f, sx = 1f, sy = 1f)
        blitDeco(gg, DECO_CORNER, x1 - size, y0, size, size, 64, 64, 0.88f, sx = -1f, sy = 1f)
        blitDeco(gg, DECO_CORNER, x0, y1 - size, size, size, 64, 64, 0.88f, sx = 1f, sy = -1f)
        blitDeco(gg, DECO_CORNER, x1 - size, y1 - size, size, size, 64, 64, 0.88f, sx = -1f, sy = -1f)
    }

    private fun blitDeco(
        gg: GuiGraphics,
        tex: ResourceLocation,
        x: Int,
        y: Int,
        dstW: Int,
        dstH: Int,
        texW: Int,
        texH: Int,
        alpha: Float,
        sx: Float = 1f,
        sy: Float = 1f,
    ) {
        // Returning early also avoids touching blend or shader state.
        if (dstW <= 0 || dstH <= 0) return
        val ar = ((accent shr 16) and 0xFF) / 255f
        val ag = ((accent shr 8) and 0xFF) / 255f
        val ab = (accent and 0xFF) / 255f
        RenderSystem.enableBlend()
        RenderSystem.defaultBlendFunc()
        // GOLD without an override draws the texture untinted. Other cases tint by the accent with
        // floors of 0.45 for red and 0.35 for green and blue. For ICE, red 0x6E/255 ≈ 0.43 is
        // raised to 0.45.
        val gold = palette == Palette.GOLD && ClientHudSettings.accentOverride == 0
        if (gold) {
            RenderSystem.setShaderColor(1f, 1f, 1f, alpha)
        } else {
            RenderSystem.setShaderColor(
                ar.coerceIn(0.45f, 1f),
                ag.coerceIn(0.35f, 1f),
                ab.coerceIn(0.35f, 1f),
                alpha,
            )
        }
        val pose = gg.m_280168_()
        pose.m_85836_()
        // A negative scale mirrors the texture, so the origin moves to the opposite edge.
        val ox = if (sx < 0f) x + dstW else x
        val oy = if (sy < 0f) y + dstH else y
        pose.m_85837_(ox.toDouble(), oy.toDouble(), 0.0)
        // The scale maps the full texture onto the destination box. A 256x64 texture drawn at 72x8
        // scales by 0.28125 and 0.125, and a negative sx or sy mirrors it.
        pose.m_85841_(sx * dstW / texW, sy * dstH / texH, 1f)
        gg.m_280163_(tex, 0, 0, 0f, 0f, texW, texH, texW, texH)
        pose.m_85849_()
        // Restores white so later draws in the frame are not tinted.
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f)
        RenderSystem.disableBlend()
    }

    /**
     * Unlike blitDeco, this tints by the raw accent with no channel floors and always at full
     * alpha.
     */
    private fun blitTray(gg: GuiGraphics, x: Int, y: Int, size: Int) {
        val ar = ((accent shr 16) and 0xFF) / 255f
        val ag = ((accent shr 8) and 0xFF) / 255f
        val ab = (accent and 0xFF) / 255f
        RenderSystem.enableBlend()
        RenderSystem.defaultBlendFunc()
        RenderSystem.setShaderColor(ar, ag, ab, 1f)
        val pose = gg.m_280168_()
        pose.m_85836_()
        pose.m_85837_(x.toDouble(), y.toDouble(), 0.0)
        // At size 18 the scale is 1. The ORNATE caller passes size+2, so a 16-pixel slot draws at
        // 18/18 = 1.
        val scale = size / 18f
        pose.m_85841_(scale, scale, 1f)
        gg.m_280163_(TRAY_TEX, 0, 0, 0f, 0f, 18, 18, 18, 18)
        pose.m_85849_()
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f)
        RenderSystem.disableBlend()
    }

    /**
     * Replaces the top byte and keeps RGB, with alpha masked to 0..255. For example,
     * withAlpha(0x123456, 40) gives 0x28123456.
     */
    fun withAlpha(rgb: Int, alpha: Int): Int =
        ((alpha and 0xFF) shl 24) or (rgb and 0x00FFFFFF)

    /**
     * Blends each channel, alpha included, linearly: t=0 returns a, and t=1 returns b.
     */
    private fun mix(a: Int, b: Int, t: Float): Int {
        fun ch(v: Int, shift: Int) = (v shr shift) and 0xFF
        fun lerp(chA: Int, chB: Int, t: Float) = (chA + (chB - chA) * t).toInt().coerceIn(0, 255)
        val aa = lerp(ch(a, 24), ch(b, 24), t)
        val r = lerp(ch(a, 16), ch(b, 16), t)
        val g = lerp(ch(a, 8), ch(b, 8), t)
        val bl = lerp(ch(a, 0), ch(b, 0), t)
        return (aa shl 24) or (r shl 16) or (g shl 8) or bl
    }
}
