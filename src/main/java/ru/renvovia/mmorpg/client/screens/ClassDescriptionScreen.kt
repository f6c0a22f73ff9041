/*
 * Shows one class's details: a framed panel with the class icon and name, a clipped card with the
 * passive and active descriptions, and a five-axis radar chart of the class ratings, with back,
 * take and sceptre buttons underneath. init and render both get their geometry from
 * descriptionLayout, so buttons and drawing stay aligned after a resize. The take button's state
 * and tooltip come from the client's cached player data, the class registry and the current world
 * day, applied through refresh. Taking sends a ClassApplyPayload to the server and returns to the
 * parent screen without waiting for a reply.
 */
package ru.renvovia.mmorpg.client.screens

import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sin

import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.gui.components.Tooltip
import net.minecraft.client.gui.screens.Screen
import net.minecraft.network.chat.Component

import ru.renvovia.mmorpg.client.MorpgGuiIcons
import ru.renvovia.mmorpg.client.data.ClientState
import ru.renvovia.mmorpg.client.ui.ClientTheme
import ru.renvovia.mmorpg.core.classes.MorpgClassDef
import ru.renvovia.mmorpg.core.classes.MorpgClassRegistry
import ru.renvovia.mmorpg.core.network.ClassApplyPayload
import ru.renvovia.mmorpg.core.network.MorpgNetworking

class ClassDescriptionScreen(parent: Screen?, private val classId: String) : MorpgScreenBase(parent, Component.translatable("screen.dispersion.class_description.title")) {
    /**
     * Set in init and null before it, so refresh does nothing until the screen has been
     * initialised.
     */
    private var takeButton: MorpgUiButton? = null

    /**
     * Public, so outside code can re-run the availability checks while the screen stays open.
     */
    fun refresh() {
        takeButton?.let { it.active = canTakeClass(); it.setTooltip(takeTooltip()) }
    }

    override fun init() {
        val layout = descriptionLayout()
        // The three 96 px buttons sit 26 px above the panel bottom. Take spans centerX-154..-58,
        // back spans -48..+48 and sceptre spans +58..+154, which leaves 10 px gaps.
        val btnY = layout.bottom - 26
        addRenderableWidget(MorpgUiButton(layout.centerX - 48, btnY, 96, 20, Component.translatable("screen.dispersion.common.back")) { minecraft?.setScreen(parent) })
        takeButton = addRenderableWidget(MorpgUiButton(layout.centerX - 154, btnY, 96, 20, Component.translatable("screen.dispersion.classes.take")) {
            MorpgNetworking.toServer(ClassApplyPayload(classId))
            minecraft?.setScreen(parent)
        })
        // Must come after takeButton is assigned. Otherwise the button keeps its default active
        // state and has no tooltip.
        refresh()
        addRenderableWidget(MorpgUiButton(layout.centerX + 58, btnY, 96, 20, Component.translatable("screen.dispersion.common.sceptre")) {
            minecraft?.setScreen(ClassSceptreDescriptionScreen(this, classId))
        })
    }

    override fun render(gg: GuiGraphics, mouseX: Int, mouseY: Int, partial: Float) {
        val layout = descriptionLayout()
        val left = layout.left
        val top = layout.top
        val right = layout.right
        val bottom = layout.bottom
        drawDescriptionPanel(gg, left, top, right, bottom)
        val def = MorpgClassRegistry.byId(classId)
        val className = if (def == null) { i18n("screen.dispersion.common.no_class") } else { i18n(def.nameKey) }
        val closeHint = i18n("screen.dispersion.class_description.esc_back")
        MorpgGuiIcons.blitClass(gg, classId, left + 14, top + 8, 18)
        // The 190 px reserved on the right keeps a long class name from running into the
        // right-aligned close hint.
        gg.drawString(font, trimToWidth(className, layout.panelWidth - 190, true), left + 38, top + 12, 0xFFFFE7A8.toInt())
        gg.drawString(font, closeHint, right - 16 - font.width(closeHint), top + 12, 0xFF97A4B9.toInt())

        val contentTop = top + 34
        val contentBottom = bottom - 32
        // Two fifths of the panel, clamped to 132..220. A 560 px panel gives 224, clamped to 220.
        // A 300 px panel gives 120, raised to 132. The text card gets the remaining width minus a
        // 12 px gap.
        val chartWidth = minOf(220, maxOf(132, layout.panelWidth * 2 / 5))
        val chartLeft = right - 14 - chartWidth
        drawTextSection(gg, left + 14, contentTop, chartLeft - 12, contentBottom, def)
        drawChartSection(gg, chartLeft, contentTop, right - 14, contentBottom, def)

        // Called last so the widgets it renders are layered over the panel.
        super.render(gg, mouseX, mouseY, partial)
    }

    private data class DescriptionLayout(val left: Int, val top: Int, val right: Int, val bottom: Int, val panelWidth: Int, val centerX: Int)

    /**
     * The panel is at most 560x330, with 12 px side margins and 8 px vertical margins on small
     * screens, and its top never goes above 8. On a 427x240 screen: panelWidth 403, panelHeight
     * 224, left 213-201=12, top max(8, 120-112)=8.
     */
    private fun descriptionLayout(): DescriptionLayout {
        val panelWidth = minOf(560, width - 24)
        val panelHeight = minOf(330, height - 16)
        val left = width / 2 - panelWidth / 2
        val top = maxOf(8, height / 2 - panelHeight / 2)
        return DescriptionLayout(left, top, left + panelWidth, top + panelHeight, panelWidth, width / 2)
    }

    /**
     * Every check must pass: player data is known, the class is registered, it is not already the
     * current class (ignoring case), the registry allows it, and no class-switch lock is active
     * for ClientState.worldDay.
     */
    private fun canTakeClass(): Boolean {
        val data = currentData() ?: return false
        val def = MorpgClassRegistry.byId(classId) ?: return false
        if (data.classId.equals(classId, ignoreCase = true)) return false
        if (!MorpgClassRegistry.canUseClass(data, def)) return false
        return !data.isClassSwitchLocked(ClientState.worldDay)
    }

    /**
     * Checks the same conditions as canTakeClass so the tooltip names the first one that fails. It
     * returns null, meaning no tooltip, exactly when the class can be taken. The already-selected
     * check comes before the registry lookup here, so an unregistered current class still shows
     * the selected message.
     */
    private fun takeTooltip(): Tooltip? {
        val data = currentData() ?: return Tooltip.create(Component.translatable("screen.dispersion.common.unavailable"))
        if (data.classId.equals(classId, ignoreCase = true)) return Tooltip.create(Component.translatable("screen.dispersion.classes.selected"))
        val def = MorpgClassRegistry.byId(classId)
        if (def == null || !MorpgClassRegistry.canUseClass(data, def)) return Tooltip.create(Component.translatable("screen.dispersion.classes.unavailable"))
        // The lock message receives the day the lock ends as a string argument.
        return if (data.isClassSwitchLocked(ClientState.worldDay)) Tooltip.create(Component.translatable("screen.dispersion.classes.locked", data.classSwitchLockedUntilDay.toString())) else null
    }

    /**
     * Escape goes back to the parent screen instead of closing the whole menu.
     */
    override fun onClose() {
        minecraft?.setScreen(parent)
    }

    private fun drawDescriptionPanel(gg: GuiGraphics, left: Int, top: Int, right: Int, bottom: Int) = ClientTheme.drawShell(gg, left, top, right, bottom)

    private fun drawTextSection(gg: GuiGraphics, left: Int, top: Int, right: Int, bottom: Int, def: MorpgClassDef?) {
        drawCard(gg, left, top, right, bottom, i18n("screen.dispersion.class_description.description"), MorpgGuiIcons.Id.BOOK)
        val bodyLeft = left + 12
        val bodyTop = top + 28
        // The floor of 10 keeps the wrap width positive on very narrow panels.
        val textWidth = maxOf(10, right - 12 - bodyLeft)
        val id = def?.id
        // Description keys are built from the class id. An unregistered class falls back to fixed
        // missing-text keys.
        val passive = if (id == null) i18n("screen.dispersion.class_description.passive_missing") else i18n("screen.dispersion.class_detail.$id.passive_desc")
        val active = if (id == null) i18n("screen.dispersion.class_description.active_missing") else i18n("screen.dispersion.class_detail.$id.active_desc")
        // Clips long descriptions to the card body below its 20 px title strip, so overflow is cut
        // off rather than drawn over the buttons.
        enableScissor(left + 2, top + 20, right - 2, bottom - 2)
        gg.drawString(font, i18n("screen.dispersion.class_description.passive"), bodyLeft, bodyTop, 0xFFF0D08A.toInt())
        // The return value of drawWrappedText is used as the y below the passive text. The active
        // heading goes 8 px under it.
        val y = drawWrappedText(gg, passive, bodyLeft, bodyTop + 12, textWidth, 10) + 8
        gg.drawString(font, i18n("screen.dispersion.class_description.active"), bodyLeft, y, 0xFFF0D08A.toInt())
        drawWrappedText(gg, active, bodyLeft, y + 12, textWidth, 14)
        disableScissor()
    }

    private fun drawChartSection(gg: GuiGraphics, left: Int, top: Int, right: Int, bottom: Int, def: MorpgClassDef?) {
        drawCard(gg, left, top, right, bottom, i18n("screen.dispersion.class_description.ratings"), MorpgGuiIcons.Id.CLASS)
        val bodyLeft = left + 6
        val bodyTop = top + 24
        val bodyRight = right - 6
        val bodyBottom = bottom - 8
        gg.fill(bodyLeft, bodyTop, bodyRight, bodyBottom, 0x4D1E2A3F)
        val cx = (bodyLeft + bodyRight) / 2
        // The centre is pushed 4 px down, giving the top label, which is placed above its vertex,
        // a little more room.
        val cy = (bodyTop + bodyBottom) / 2 + 4
        // Leaves 36 px per side horizontally and 20 px vertically for labels, never below 16. A
        // 208x200 body gives min(104-36, 100-20) = 68.
        val radius = max(16, min((bodyRight - bodyLeft) / 2 - 36, (bodyBottom - bodyTop) / 2 - 20))
        drawRadarChart(gg, cx, cy, radius, ratingsOf(def))
        drawRadarLabels(gg, bodyLeft, bodyTop, bodyRight, bodyBottom, cx, cy, radius)
    }

    /**
     * Falls back to DEFAULT_RATINGS when the class is missing or has fewer than five ratings.
     * Extra entries are ignored, and each value is clamped to 1..5.
     */
    private fun ratingsOf(def: MorpgClassDef?): IntArray {
        if (def == null || def.ratings.size < 5) return DEFAULT_RATINGS
        return IntArray(5) { def.ratings[it].toInt().coerceIn(1, 5) }
    }

    private fun drawCard(gg: GuiGraphics, left: Int, top: Int, right: Int, bottom: Int, title: String, icon: MorpgGuiIcons.Id? = null) = ClientTheme.drawCard(gg, font, left, top, right, bottom, title, icon)

    private fun drawRadarLabels(gg: GuiGraphics, left: Int, top: Int, right: Int, bottom: Int, cx: Int, cy: Int, radius: Int) {
        val lineHeight = 9
        val safeLeft = left + 8
        val safeRight = right - 8
        val safeTop = top + 8
        val safeBottom = bottom - 8
        for (index in RADAR_LABELS.indices) {
            var label = i18n(RADAR_LABELS[index])
            // Uses the same angles as drawRadarChart: vertex 0 at the top, then clockwise in 72°
            // steps, since screen y grows downward.
            val angle = -Math.PI / 2.0 + (Math.PI * 2.0 * index / 5.0)
            val dx = cos(angle)
            val dy = sin(angle)
            val pointX = cx + (dx * radius).roundToInt()
            val pointY = cy + (dy * radius).roundToInt()
            val outerPad = when (index) { 0 -> 18; 1, 4 -> 16; else -> 14 }
            val rawX = pointX + (dx * outerPad).roundToInt()
            val rawY = pointY + (dy * outerPad).roundToInt()
            // Labels are cut to the safe width, but the cut never goes below 24 px.
            val maxLabelWidth = max(24, min(font.width(label), safeRight - safeLeft))
            label = font.plainSubstrByWidth(label, maxLabelWidth)
            val labelWidth = font.width(label)
            // dx per index is 0, 0.95, 0.59, -0.59, -0.95. Only the top label is centred;
            // right-side labels start 4 px right of the anchor and left-side labels end 4 px left
            // of it.
            var tx = when {
                abs(dx) < 0.30 -> rawX - labelWidth / 2
                dx > 0 -> rawX + 4
                else -> rawX - labelWidth - 4
            }
            // dy per index is -1, -0.31, 0.81, 0.81, -0.31. The top label sits above its anchor,
            // the two bottom labels sit below theirs, and the side labels are centred vertically.
            var ty = when {
                dy < -0.55 -> rawY - lineHeight - 2
                dy > 0.55 -> rawY + 2
                else -> rawY - lineHeight / 2
            }
            // Per-vertex nudges so labels don't touch the chart outline
            when (index) { 1 -> { tx += 2; ty -= 1 }; 2 -> { tx += 1; ty += 1 }; 3 -> { tx -= 1; ty += 1 }; 4 -> { tx -= 2; ty -= 1 } }
            // Keeps labels inside the safe box. The max guards the range when a label is wider
            // than the box.
            tx = tx.coerceIn(safeLeft, max(safeLeft, safeRight - labelWidth))
            ty = ty.coerceIn(safeTop, max(safeTop, safeBottom - lineHeight))
            gg.drawString(font, label, tx, ty, 0xFFF2F4F9.toInt())
        }
    }

    /**
     * Draws five concentric pentagon rings at 1/5..5/5 of the radius, then the five axes, then the
     * rating polygon with a 3x3 dot at each vertex. A rating of 3 with radius 60 puts its vertex
     * 36 px from the centre.
     */
    private fun drawRadarChart(gg: GuiGraphics, cx: Int, cy: Int, radius: Int, ratings: IntArray) {
        for (ring in 1..5) {
            val ringRadius = (radius * (ring / 5f)).roundToInt()
            val pxArr = IntArray(5)
            val pyArr = IntArray(5)
            for (index in 0 until 5) {
                val angle = -Math.PI / 2.0 + (Math.PI * 2.0 * index / 5.0)
                pxArr[index] = cx + (cos(angle) * ringRadius).roundToInt()
                pyArr[index] = cy + (sin(angle) * ringRadius).roundToInt()
            }
            for (index in 0 until 5) {
                val next = (index + 1) % 5
                drawPixelLine(gg, pxArr[index], pyArr[index], pxArr[next], pyArr[next], 0x664D6188)
            }
        }
        val xArr = IntArray(5)
        val yArr = IntArray(5)
        for (index in 0 until 5) {
            val angle = -Math.PI / 2.0 + (Math.PI * 2.0 * index / 5.0)
            val axisX = cx + (cos(angle) * radius).roundToInt()
            val axisY = cy + (sin(angle) * radius).roundToInt()
            drawPixelLine(gg, cx, cy, axisX, axisY, 0x556984AF)
            // Clamped again here because this method does not depend on ratingsOf having clamped
            // the values.
            val rating = ratings[index].coerceIn(1, 5)
            val pointRadius = (radius * (rating / 5f)).roundToInt()
            xArr[index] = cx + (cos(angle) * pointRadius).roundToInt()
            yArr[index] = cy + (sin(angle) * pointRadius).roundToInt()
        }
        for (index in 0 until 5) {
            val next = (index + 1) % 5
            drawPixelLine(gg, xArr[index], yArr[index], xArr[next], yArr[next], 0x885FD0C1.toInt())
            gg.fill(xArr[index] - 1, yArr[index] - 1, xArr[index] + 2, yArr[index] + 2, 0xFFE4D290.toInt())
        }
    }
}
