/*
 * A screen for four player stats where the player stages point changes locally and sends them to
 * the server as signed per-stat deltas on confirm. The base fields mirror the player data, and the
 * pending fields hold unconfirmed edits. The shown value is base plus pending, and the free points
 * are base unspent minus the sum of pending. Each stat row has a minus/plus pair of step buttons
 * that repeat while held; mouse press and release start and stop the hold, and the render method
 * polls it. The layout is rebuilt from screen size and scroll offset on every call, and scrolling
 * rebuilds the widgets through m_7856_ so the buttons follow the panel.
 */
package ru.renvovia.mmorpg.client.screens

import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.gui.components.Button
import net.minecraft.client.gui.screens.Screen
import net.minecraft.network.chat.Component
import net.minecraft.util.Mth

import ru.renvovia.mmorpg.client.MorpgGuiIcons
import ru.renvovia.mmorpg.client.ui.ClientTheme
import ru.renvovia.mmorpg.core.data.MorpgPlayerData
import ru.renvovia.mmorpg.core.network.MorpgNetworking
import ru.renvovia.mmorpg.core.network.StatsAllocatePayload

/**
 * The opening paragraph's key in the title is passed to Component.m_237115_, the same call used
 * for every other key here; the seeded flag decides whether the first m_7856_ loads fresh data.
 */
class StatsScreen(parent: Screen?) : MorpgScreenBase(parent, Component.m_237115_("screen.dispersion.stats.title")) {
    /**
     * Last known allocations and free points from the player data; pending edits are layered on
     * top and folded in on confirm.
     */
    private var baseStr = 0
    private var baseAgi = 0
    private var baseInt = 0
    private var baseEnd = 0
    private var baseUnspent = 0
    /**
     * Signed unconfirmed deltas; adjustStat keeps base plus pending at or above zero per stat and
     * their total at or below baseUnspent.
     */
    private var pendingStr = 0
    private var pendingAgi = 0
    private var pendingInt = 0
    private var pendingEnd = 0
    /**
     * Set by a confirm at level 10 or more; canEdit then returns false, and only
     * resetPendingFromData clears it.
     */
    private var respecConsumed = false

    /**
     * Minus/plus pairs in row order (str, agi, int, end), cleared and rebuilt on every m_7856_.
     */
    private val statButtons = mutableListOf<Pair<StepButton, StepButton>>()
    private var confirmButton: MorpgUiButton? = null
    /**
     * The step being repeated and the System.currentTimeMillis time of its next repeat; null and 0
     * when nothing is held.
     */
    private var heldStep: StepButton? = null
    private var heldStepNextAt = 0L
    private var scrollOffset = 0
    private var seeded = false

    /**
     * Reloads base values while carrying over pending edits and the respec flag, so a data update
     * mid-edit keeps staged changes; with null data the old base values stay. Setting seeded stops
     * a later m_7856_ from wiping the edits.
     */
    fun refresh() {
        val keepStr = pendingStr
        val keepAgi = pendingAgi
        val keepInt = pendingInt
        val keepEnd = pendingEnd
        val keepConsumed = respecConsumed
        val data = currentData()
        if (data != null) {
            baseStr = data.baseStr
            baseAgi = data.baseAgi
            baseInt = data.baseInt
            baseEnd = data.baseEnd
            baseUnspent = data.unspentPoints
        }
        pendingStr = keepStr
        pendingAgi = keepAgi
        pendingInt = keepInt
        pendingEnd = keepEnd
        respecConsumed = keepConsumed
        seeded = true
        refreshButtonStates()
    }

    /**
     * With no data every base value becomes 0, so plus and minus both end up refused until data
     * arrives.
     */
    private fun resetPendingFromData() {
        val data = currentData()
        if (data == null) {
            baseStr = 0; baseAgi = 0; baseInt = 0; baseEnd = 0; baseUnspent = 0
        } else {
            baseStr = data.baseStr; baseAgi = data.baseAgi; baseInt = data.baseInt; baseEnd = data.baseEnd
            baseUnspent = data.unspentPoints
        }
        pendingStr = 0; pendingAgi = 0; pendingInt = 0; pendingEnd = 0
        respecConsumed = false
    }

    override fun m_7856_() {
        // Only the first call resets edits; later calls, such as the rebuild after each scroll,
        // keep them.
        if (!seeded) { resetPendingFromData(); seeded = true }
        m_169413_()
        statButtons.clear()
        val layout = layout()
        // The plus button sits 28 px inside the stats card's right edge and the minus 24 px left
        // of it; rows are 34 px apart from statsTop + 30, matching the rows drawn in m_88315_.
        val plusX = layout.statsRight - 28
        val minusX = plusX - 24
        val rowY = layout.statsTop + 30
        addStatButtons(minusX, plusX, rowY, "str")
        addStatButtons(minusX, plusX, rowY + 34, "agi")
        addStatButtons(minusX, plusX, rowY + 68, "int")
        addStatButtons(minusX, plusX, rowY + 102, "end")

        // Splits the inner width into two equal buttons with a 6 px gap, e.g. innerWidth 252 gives
        // two 123 px buttons.
        val half = (layout.innerWidth - 6) / 2
        confirmButton = MorpgUiButton(layout.innerLeft, f_96544_ - 28, half, 20, Component.m_237115_("screen.dispersion.common.confirm"), true) {
            applyPendingChanges()
        }
        m_142416_(confirmButton!!)
        m_142416_(
            MorpgUiButton(layout.innerLeft + half + 6, f_96544_ - 28, half, 20, Component.m_237115_("screen.dispersion.my_class.title")) {
                f_96541_?.m_91152_(MyClassScreen(parent))
            }
        )
        refreshButtonStates()
    }

    /**
     * The 18 px buttons sit 5 px below the row top, inside the 28 px row that drawStatRow paints.
     */
    private fun addStatButtons(minusX: Int, plusX: Int, y: Int, stat: String) {
        val minus = StepButton(minusX, y + 5, "-", stat, -1)
        val plus = StepButton(plusX, y + 5, "+", stat, 1)
        m_142416_(minus)
        m_142416_(plus)
        statButtons += minus to plus
    }

    /**
     * Applies one step to a stat's pending value. Plus is refused when no free points remain.
     * Minus is refused when base plus pending is already 0, so minus can take back confirmed
     * points: baseStr 5 with pendingStr -2 shows 3 and returns 2 free points.
     */
    private fun adjustStat(stat: String, delta: Int) {
        if (!canEdit()) return
        if (delta > 0 && currentUnspent() <= 0) return
        if (delta < 0 && statValue(stat) <= 0) return
        when (stat) {
            "str" -> pendingStr += delta
            "agi" -> pendingAgi += delta
            "int" -> pendingInt += delta
            "end" -> pendingEnd += delta
            else -> return
        }
        // Undoes the step if the free points went negative, which keeps currentUnspent() >= 0 for
        // any delta.
        if (currentUnspent() < 0) {
            when (stat) {
                "str" -> pendingStr -= delta
                "agi" -> pendingAgi -= delta
                "int" -> pendingInt -= delta
                "end" -> pendingEnd -= delta
            }
        }
        refreshButtonStates()
    }

    /**
     * Sends one payload per non-zero stat, then folds pending into base locally so the screen
     * shows the result at once. For example, str -2 and agi +2 sends str -2 then agi +2, and
     * baseUnspent stays the same.
     */
    private fun applyPendingChanges() {
        if (!canEdit() || !hasPending()) return
        val changes = listOf(
            "str" to pendingStr,
            "agi" to pendingAgi,
            "int" to pendingInt,
            "end" to pendingEnd
        )
        // Decreases are sent before increases.
        changes.forEach { (stat, delta) ->
            if (delta < 0) {
                sendDelta(stat, delta)
            }
        }
        changes.forEach { (stat, delta) ->
            if (delta > 0) {
                sendDelta(stat, delta)
            }
        }
        // At level 10 or above a confirm consumes the respec. Because refresh keeps this flag and
        // seeded stays true, editing stays locked for the rest of this screen instance.
        currentData()?.let { data -> if (data.level >= 10) respecConsumed = true }
        baseStr += pendingStr
        baseAgi += pendingAgi
        baseInt += pendingInt
        baseEnd += pendingEnd
        // This must run before pending is zeroed, since currentUnspent() subtracts the pending
        // sum.
        baseUnspent = currentUnspent()
        pendingStr = 0; pendingAgi = 0; pendingInt = 0; pendingEnd = 0
        refreshButtonStates()
    }

    private fun sendDelta(stat: String, delta: Int) {
        if (delta != 0) {
            MorpgNetworking.toServer(StatsAllocatePayload(stat, delta))
        }
    }

    /**
     * Uses the same guards as adjustStat: plus is on only while free points remain, minus only
     * while the stat total is above 0, and confirm only with pending edits. startHold checks
     * f_93623_, so this also gates holding.
     */
    private fun refreshButtonStates() {
        val edit = canEdit()
        statButtons.forEach { (minus, plus) ->
            plus.f_93623_ = edit && currentUnspent() > 0
            minus.f_93623_ = edit && statValue(minus.stat) > 0
        }
        confirmButton?.f_93623_ = edit && hasPending()
    }

    private fun hasPending(): Boolean = pendingStr != 0 || pendingAgi != 0 || pendingInt != 0 || pendingEnd != 0

    /**
     * Returns false with no data. Below level 10 editing is always allowed. At level 10 or more it
     * needs canAllocate() or isRespecAvailable, and a respec not yet consumed in this screen.
     */
    private fun canEdit(): Boolean {
        val data = currentData() ?: return false
        return when {
            data.level < 10 -> true
            data.canAllocate() || data.isRespecAvailable() -> !respecConsumed
            else -> false
        }
    }

    /**
     * An unknown stat yields 0, so a minus step for it is always refused.
     */
    private fun statValue(stat: String): Int = when (stat) {
        "str" -> baseStr + pendingStr
        "agi" -> baseAgi + pendingAgi
        "int" -> baseInt + pendingInt
        "end" -> baseEnd + pendingEnd
        else -> 0
    }

    private fun pendingValue(stat: String): Int = when (stat) {
        "str" -> pendingStr
        "agi" -> pendingAgi
        "int" -> pendingInt
        "end" -> pendingEnd
        else -> 0
    }

    /**
     * For example, baseUnspent 5 with str +2 and agi -1 gives 5 - 1 = 4.
     */
    private fun currentUnspent(): Int = baseUnspent - (pendingStr + pendingAgi + pendingInt + pendingEnd)

    override fun m_88315_(gg: GuiGraphics, mouseX: Int, mouseY: Int, partial: Float) {
        // Advances the held step at most once per frame before drawing, so the repeat rate is also
        // capped by the frame rate.
        tickHeldStep()
        val layout = layout()
        // Cards are clipped to the area from y 8 down to f_96544_ - 36, so scrolled content never
        // covers the bottom buttons; the scrollbar is drawn after the clip ends.
        enableScissor(layout.panelLeft - 4, 8, layout.panelRight + 12, f_96544_ - 36)
        ClientTheme.drawShell(gg, layout.panelLeft, layout.panelTop, layout.panelRight, layout.panelBottom)
        drawCardShell(gg, layout.innerLeft, layout.headerTop, layout.innerRight, layout.headerBottom, i18n("screen.dispersion.stats.title"), MorpgGuiIcons.Id.BOOK)

        val data = currentData()
        val centerX = (layout.innerLeft + layout.innerRight) / 2
        val levelLine = data?.let { i18n("screen.dispersion.common.level_xp", it.level, it.experience, it.requiredExp) }
            ?: i18n("screen.dispersion.common.loading")
        gg.m_280137_(f_96547_, trimToWidth(levelLine, layout.innerWidth - 20, false), centerX, layout.headerTop + 28, -5774438)
        drawProgressBar(gg, layout.innerLeft + 10, layout.headerTop + 44, layout.innerWidth - 20, expProgress(data))
        // The free-points line uses one color when points remain and a muted one at zero.
        gg.m_280137_(f_96547_, i18n("screen.dispersion.common.free_points", currentUnspent()), centerX, layout.headerTop + 58, if (currentUnspent() > 0) -6232 else -6839111)

        drawCardShell(gg, layout.statsLeft, layout.statsTop, layout.statsRight, layout.statsBottom, i18n("screen.dispersion.stats.allocation"), MorpgGuiIcons.Id.STR)
        val rowLeft = layout.statsLeft + 10
        val rowRight = layout.statsRight - 10
        val rowY = layout.statsTop + 30
        drawStatRow(gg, i18n("stat.dispersion.str"), "str", rowLeft, rowRight, rowY, -24416)
        drawStatRow(gg, i18n("stat.dispersion.agi"), "agi", rowLeft, rowRight, rowY + 34, -7351809)
        drawStatRow(gg, i18n("stat.dispersion.int"), "int", rowLeft, rowRight, rowY + 68, -2575617)
        drawStatRow(gg, i18n("stat.dispersion.end"), "end", rowLeft, rowRight, rowY + 102, -4135266)

        drawCardShell(gg, layout.summaryLeft, layout.summaryTop, layout.summaryRight, layout.summaryBottom, i18n("screen.dispersion.common.status"), MorpgGuiIcons.Id.END)
        var y = layout.summaryTop + 30
        drawMetric(gg, i18n("stat.dispersion.stamina"), data?.let { "${it.stamina.toInt()} / ${it.maxStamina.toInt()}" } ?: "-", layout.summaryLeft + 10, layout.summaryRight - 10, y, -5774438)
        y += 26
        drawMetric(gg, i18n("screen.dispersion.common.mode"), if (canEdit()) i18n("screen.dispersion.common.available") else i18n("screen.dispersion.common.locked"), layout.summaryLeft + 10, layout.summaryRight - 10, y, if (canEdit()) -6232 else -6839111)
        y += 26
        drawMetric(gg, i18n("screen.dispersion.common.changes"), if (hasPending()) pendingSummary() else i18n("screen.dispersion.common.none"), layout.summaryLeft + 10, layout.summaryRight - 10, y, if (hasPending()) -7354640 else -6839111)
        disableScissor()
        drawStatsScrollbar(gg, layout)

        // Called last so the widgets draw on top of the cards.
        super.m_88315_(gg, mouseX, mouseY, partial)
    }

    /**
     * The thumb size is the viewport's share of the viewport plus maxScroll, at least 18 px. For
     * example, viewport 200 and maxScroll 100 give a thumb of 200*200/300 ≈ 133 and a travel of
     * 67; scrollOffset 50 places the thumb at 14 + 34 = 48.
     */
    private fun drawStatsScrollbar(gg: GuiGraphics, layout: Layout) {
        val x = layout.panelRight + 2
        val top = 14
        val bottom = f_96544_ - 36
        gg.m_280509_(x, top, x + 4, bottom, 1713777979)
        val maxScroll = maxScroll()
        // With nothing to scroll, the whole track is overdrawn in a second color and no thumb is
        // drawn.
        if (maxScroll <= 0) {
            gg.m_280509_(x, top, x + 4, bottom, -1722522758)
            return
        }
        val viewportHeight = bottom - top
        val thumbHeight = max(18, (viewportHeight.toDouble() * viewportHeight.toDouble() / max(1, viewportHeight + maxScroll).toDouble()).roundToInt())
        val travel = max(1, viewportHeight - thumbHeight)
        val thumbY = top + ((scrollOffset.toDouble() / maxScroll.toDouble()) * travel.toDouble()).roundToInt()
        gg.m_280509_(x, thumbY, x + 4, thumbY + thumbHeight, -2572180)
    }

    override fun m_6050_(mouseX: Double, mouseY: Double, delta: Double): Boolean {
        val maxScroll = maxScroll()
        if (maxScroll > 0) {
            // Each wheel unit moves 24 px, so delta 1 scrolls up by 24. The result is passed to
            // Mth.m_14045_ with 0 and maxScroll, the hold is dropped, and m_7856_ re-places the
            // buttons at the new offset.
            scrollOffset = Mth.m_14045_(scrollOffset - (delta * 24.0).roundToInt(), 0, maxScroll)
            stopHolding()
            m_7856_()
            return true
        }
        return super.m_6050_(mouseX, mouseY, delta)
    }

    override fun m_6375_(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // On button 0, rows are tried in order with minus before plus, and the first hit consumes
        // the press. That is why StepButton's own empty click action never matters.
        if (button == 0) {
            statButtons.forEach { (minus, plus) ->
                if (startHold(minus, mouseX, mouseY) || startHold(plus, mouseX, mouseY)) {
                    return true
                }
            }
        }
        return super.m_6375_(mouseX, mouseY, button)
    }

    override fun m_6348_(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0) {
            // Releasing button 0 ends any hold, wherever the pointer is.
            stopHolding()
        }
        return super.m_6348_(mouseX, mouseY, button)
    }

    override fun m_7861_() {
        // Drops the hold so no step can fire after this method runs.
        stopHolding()
        super.m_7861_()
    }

    // Runs one step right away and then repeats it while the mouse button is held.
    private fun startHold(step: StepButton, mouseX: Double, mouseY: Double): Boolean {
        // Refused when the button is off, hidden, or not under the pointer; the m_5953_ override
        // also rejects buttons pushed into the footer by scrolling.
        if (!step.f_93623_ || !step.f_93624_ || !step.m_5953_(mouseX, mouseY)) {
            return false
        }
        step.runStep()
        heldStep = step
        // The first repeat comes 300 ms after the press; tickHeldStep then repeats every 65 ms,
        // e.g. at 300, 365 and 430 ms.
        heldStepNextAt = System.currentTimeMillis() + 300L
        return true
    }

    private fun tickHeldStep() {
        val step = heldStep ?: return
        // Running out of points or reaching 0 turns the button off in refreshButtonStates, and
        // this check then ends the hold.
        if (!step.f_93623_ || !step.f_93624_) {
            stopHolding()
            return
        }
        val now = System.currentTimeMillis()
        if (now >= heldStepNextAt) {
            step.runStep()
            heldStepNextAt = now + 65L
        }
    }

    private fun stopHolding() {
        heldStep = null
        heldStepNextAt = 0L
    }

    /**
     * An inner class so it can call adjustStat and read the screen's f_96544_ and f_96547_; its
     * click action is empty because stepping comes only from startHold and tickHeldStep.
     */
    private inner class StepButton(
        x: Int,
        y: Int,
        label: String,
        val stat: String,
        val delta: Int
    ) : Button(x, y, 18, 18, Component.m_237113_(label), { }, Button.f_252438_) {

        fun runStep() = adjustStat(stat, delta)

        // The hit test also requires the button's bottom to lie above f_96544_ - 34, the same
        // cutoff the render below applies.
        override fun m_5953_(mouseX: Double, mouseY: Double): Boolean =
            f_93624_ && m_252907_() + f_93619_ < this@StatsScreen.f_96544_ - 34 && super.m_5953_(mouseX, mouseY)

        override fun m_87963_(gg: GuiGraphics, mouseX: Int, mouseY: Int, partial: Float) {
            // f_93624_ is recomputed from the cutoff on every draw and returns early when it
            // fails; startHold and tickHeldStep read this value.
            f_93624_ = m_252907_() + f_93619_ < this@StatsScreen.f_96544_ - 34
            if (!f_93624_) return
            val bg = when {
                !f_93623_ -> -1440799181
                m_198029_() -> -869382554
                else -> -870304689
            }
            val border = when {
                !f_93623_ -> 1717199472
                m_198029_() -> -6232
                else -> -7354640
            }
            val text = if (f_93623_) -854791 else -8419435
            // Fills the 18 by 18 box, then draws four 1 px edges in the border color.
            gg.m_280509_(m_252754_(), m_252907_(), m_252754_() + f_93618_, m_252907_() + f_93619_, bg)
            gg.m_280509_(m_252754_(), m_252907_(), m_252754_() + f_93618_, m_252907_() + 1, border)
            gg.m_280509_(m_252754_(), m_252907_() + f_93619_ - 1, m_252754_() + f_93618_, m_252907_() + f_93619_, border)
            gg.m_280509_(m_252754_(), m_252907_(), m_252754_() + 1, m_252907_() + f_93619_, border)
            gg.m_280509_(m_252754_() + f_93618_ - 1, m_252907_(), m_252754_() + f_93618_, m_252907_() + f_93619_, border)
            gg.m_280137_(this@StatsScreen.f_96547_, m_6035_().string, m_252754_() + f_93618_ / 2, m_252907_() + 5, text)
        }
    }

    /**
     * The 42 px button area holds the minus (18), a 6 px gap and the plus (18), ending at
     * rowRight, where the plus button also ends.
     */
    private fun drawStatRow(gg: GuiGraphics, label: String, stat: String, left: Int, right: Int, y: Int, labelColor: Int) {
        val buttonArea = 42
        val buttonLeft = right - buttonArea
        val valueRight = buttonLeft - 10
        val valueLeft = left + 118
        // Rows with a pending edit get a stronger background.
        val bg = if (pendingValue(stat) != 0) 1715679512 else 1143156549
        gg.m_280509_(left, y, right, y + 28, bg)
        gg.m_280509_(left, y, right, y + 1, 1430211683)
        MorpgGuiIcons.blit(gg, MorpgGuiIcons.Id.stat(stat), left + 6, y + 6, 16)
        gg.m_280488_(f_96547_, trimToWidth(label, valueLeft - left - 32, true), left + 26, y + 9, labelColor)

        val value = statValue(stat)
        // Shows the current total next to effectiveValue() of that total.
        val valueLine = "$value  ->  ${effectiveValue(value)}"
        gg.drawRightAligned(trimToWidth(valueLine, max(20, valueRight - valueLeft), false), valueRight, y + 4, -854791)
        val pending = pendingValue(stat)
        // Shows the signed pending delta under the value, or a hint text when the row is
        // unchanged.
        if (pending != 0) {
            val delta = if (pending > 0) "+$pending" else "$pending"
            gg.drawRightAligned(delta, valueRight, y + 16, if (pending > 0) -5774438 else -24416)
        } else {
            gg.drawRightAligned(trimToWidth(i18n("screen.dispersion.stats.points_effect"), max(20, valueRight - valueLeft), false), valueRight, y + 16, -6839111)
        }
    }

    private fun drawMetric(gg: GuiGraphics, label: String, value: String, left: Int, right: Int, y: Int, valueColor: Int) {
        // The value column takes the right 120 px, and the label is trimmed to fit the remaining
        // width.
        val valueLeft = right - 120
        gg.m_280509_(left, y, right, y + 20, 1143156549)
        gg.m_280488_(f_96547_, trimToWidth(label, valueLeft - left - 14, true), left + 8, y + 6, -3682082)
        gg.drawRightAligned(trimToWidth(value, max(20, right - 8 - valueLeft), false), right - 8, y + 6, valueColor)
    }

    private fun GuiGraphics.drawRightAligned(text: String, right: Int, y: Int, color: Int) {
        // The x position is right minus the width that f_96547_.m_92895_ reports for the text.
        m_280488_(this@StatsScreen.f_96547_, text, right - this@StatsScreen.f_96547_.m_92895_(text), y, color)
    }

    private fun drawCardShell(gg: GuiGraphics, left: Int, top: Int, right: Int, bottom: Int, title: String, icon: MorpgGuiIcons.Id? = null) {
        ClientTheme.drawCard(gg, f_96547_, left, top, right, bottom, title, icon)
    }

    private fun drawProgressBar(gg: GuiGraphics, left: Int, y: Int, width: Int, progress: Float) {
        ClientTheme.drawProgress(gg, left, y, width, 7, progress)
    }

    /**
     * Shows the net sum, so str -1 with agi +1 reads "0" and str -2 with agi +3 reads "+1".
     */
    private fun pendingSummary(): String {
        val total = pendingStr + pendingAgi + pendingInt + pendingEnd
        return (if (total > 0) "+$total" else "$total") + i18n("screen.dispersion.common.points_suffix")
    }

    private fun expProgress(data: MorpgPlayerData?): Float {
        // Returns 0 for null data or a non-positive requiredExp, which avoids division by zero;
        // the ratio is otherwise clamped to 0..1.
        if (data == null || data.requiredExp <= 0) return 0.0f
        return (data.experience.toFloat() / data.requiredExp.toFloat()).coerceIn(0.0f, 1.0f)
    }

    /**
     * The panel width is f_96543_ - 24, held between 260 and 390 and made even, so f_96543_ 301
     * gives 277 and then 276. Calling this also re-bounds scrollOffset against maxScroll, so a
     * resize that shrinks the scroll range fixes the offset.
     */
    private fun layout(): Layout {
        val layout = Layout()
        layout.panelWidth = min(390, max(260, f_96543_ - 24))
        if ((layout.panelWidth and 1) == 1) layout.panelWidth--
        layout.panelLeft = (f_96543_ - layout.panelWidth) / 2
        layout.panelRight = layout.panelLeft + layout.panelWidth
        scrollOffset = Mth.m_14045_(scrollOffset, 0, maxScroll())
        // The vertical stack from panelTop is 12 + 70 + 10 + 160 + 10 + 112 = 374 px to
        // summaryBottom, the constant used in maxScroll.
        layout.panelTop = 14 - scrollOffset
        layout.innerLeft = layout.panelLeft + 12
        layout.innerRight = layout.panelRight - 12
        layout.innerWidth = layout.innerRight - layout.innerLeft
        layout.headerTop = layout.panelTop + 12
        layout.headerBottom = layout.headerTop + 70
        layout.statsLeft = layout.innerLeft
        layout.statsRight = layout.innerRight
        layout.statsTop = layout.headerBottom + 10
        layout.statsBottom = layout.statsTop + 160
        layout.summaryLeft = layout.innerLeft
        layout.summaryRight = layout.innerRight
        layout.summaryTop = layout.statsBottom + 10
        layout.summaryBottom = layout.summaryTop + 112
        layout.buttonsY = f_96544_ - 28
        layout.panelBottom = layout.summaryBottom + 8
        return layout
    }

    private fun maxScroll(): Int {
        // Scroll range is 374 minus the visible height f_96544_ - 56, kept at 1 or more. For
        // example, f_96544_ 300 gives 374 - 244 = 130, and 500 gives 0.
        return max(0, 374 - max(1, f_96544_ - 56))
    }

    private fun effectiveValue(points: Int): Int {
        // Computes floor((0.5 + 0.1 × points) × level), with the level at least 1. For example, 3
        // points at level 7 gives floor(0.8 × 7) = 5, and 5 points at level 4 gives 4.
        val level = max(1, currentData()?.level ?: 1)
        return floor((0.5f + 0.1f * points.toFloat()) * level.toFloat()).toInt()
    }

    /**
     * A mutable holder of pixel edges, freshly filled by each layout() call and never cached.
     */
    private class Layout {
        var panelWidth = 0
        var panelLeft = 0
        var panelRight = 0
        var panelTop = 0
        var panelBottom = 0
        var innerLeft = 0
        var innerRight = 0
        var innerWidth = 0
        var headerTop = 0
        var headerBottom = 0
        var statsLeft = 0
        var statsRight = 0
        var statsTop = 0
        var statsBottom = 0
        var summaryLeft = 0
        var summaryRight = 0
        var summaryTop = 0
        var summaryBottom = 0
        var buttonsY = 0
    }
}
