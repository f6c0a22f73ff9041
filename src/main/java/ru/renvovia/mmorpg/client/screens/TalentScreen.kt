/*
 * Draws a scrollable talent tree for the player's class, or for a preview class when one is given,
 * and sends a pick to the server when a learnable card is clicked. Widget setup builds one
 * TalentButton per talent, in one or two columns per tier. Every frame, the draw pass first clamps
 * scrollOffset and repositions the cards, so layout and enabled state follow the current window
 * size, scroll and player data. The cards are drawn under a scissor clip. The hover lookup, the
 * details panel and the Alt tooltip all reuse the same row-area bounds, so clipped parts of a card
 * never react.
 */
package ru.renvovia.mmorpg.client.screens

import com.mojang.blaze3d.platform.InputConstants
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.gui.components.Button
import net.minecraft.client.gui.components.Tooltip
import net.minecraft.client.gui.screens.Screen
import net.minecraft.network.chat.Component
import net.minecraft.util.FormattedCharSequence
import net.minecraft.util.Mth
import ru.renvovia.mmorpg.client.ui.ClientTheme
import ru.renvovia.mmorpg.core.classes.MorpgClassDef
import ru.renvovia.mmorpg.core.classes.MorpgClassRegistry
import ru.renvovia.mmorpg.core.classes.MorpgTalentRef
import ru.renvovia.mmorpg.core.classes.MorpgTalentTier
import ru.renvovia.mmorpg.core.classsystem.MorpgClassFx
import ru.renvovia.mmorpg.core.config.MorpgWorldBalance
import ru.renvovia.mmorpg.core.network.MorpgNetworking
import ru.renvovia.mmorpg.core.network.TalentSelectPayload

/**
 * A non-null previewClassId makes the screen read-only: cards are never enabled, and the footer
 * omits the change-class button.
 */
class TalentScreen(
    parent: Screen?,
    private val previewClassId: String? = null
) : MorpgScreenBase(parent, Component.m_237115_("screen.dispersion.talents.title")) {

    /**
     * Pixels the tier rows are shifted upward. It is kept within 0..maxScroll() by clampScroll and
     * by the wheel handler.
     */
    private var scrollOffset = 0.0
    /**
     * Holds only the talent cards, separate from the footer buttons, so they can be repositioned,
     * hit-tested and drawn under the clip on their own.
     */
    private val talentButtons = arrayListOf<TalentButton>()

    private val readOnly: Boolean
        get() = previewClassId != null

    fun refresh() {
        m_7856_()
    }

    /**
     * Rebuilds every widget from scratch; clearing both lists first keeps repeated calls from
     * stacking duplicate cards. A tier with one talent gets a centred card (column 0). A tier with
     * two or more gets left (-1) and right (1) cards, and talents past the second get no card. A
     * tier with none is skipped.
     */
    override fun m_7856_() {
        m_169413_()
        talentButtons.clear()

        val cls = currentClass()
        if (cls != null) {
            cls.tiers.forEachIndexed { index, tier ->
                val talents = talentsOf(tier)
                val y = cardY(index)
                when {
                    talents.size == 1 -> addTalent(centerCardX(), y, tier, talents[0], index, 0)
                    talents.size >= 2 -> {
                        addTalent(leftCardX(), y, tier, talents[0], index, -1)
                        addTalent(rightCardX(), y, tier, talents[1], index, 1)
                    }
                }
            }
        }

        val footerY = f_96544_ - 28
        m_142416_(
            MorpgUiButton(panelCenterX() - 110, footerY, 100, 20, Component.m_237115_("screen.dispersion.common.back")) {
                // In read-only mode Back returns to the given parent; otherwise it opens
                // MyClassScreen with the same parent.
                f_96541_?.m_91152_(if (readOnly) parent else MyClassScreen(parent))
            }
        )
        if (!readOnly) {
            m_142416_(
                MorpgUiButton(panelCenterX() + 10, footerY, 100, 20, Component.m_237115_("screen.dispersion.my_class.change_class")) {
                    f_96541_?.m_91152_(ClassScreen(this))
                }
            )
        }
        // Clamping here matters because a smaller window or a class with fewer tiers can leave the
        // old offset past the new maxScroll.
        clampScroll()
        updateTalentButtons()
    }

    private fun addTalent(
        x: Int,
        y: Int,
        tier: MorpgTalentTier,
        talent: MorpgTalentRef,
        rowIndex: Int,
        column: Int
    ) {
        val button = TalentButton(x, y, CARD_WIDTH, CARD_HEIGHT, tier, talent, rowIndex, column)
        talentButtons += button
        m_142416_(button)
    }

    override fun m_6050_(mouseX: Double, mouseY: Double, delta: Double): Boolean {
        if (insideRows(mouseX, mouseY) && maxScroll() > 0.0) {
            // Each wheel step moves 18 px, and positive delta lowers the offset. For example, with
            // maxScroll 22, offset 10 and delta 1, the result is clamp(-8) = 0. Wheel input
            // outside the rows area, or when nothing overflows, falls through to the superclass.
            scrollOffset = Mth.m_14008_(scrollOffset - delta * 18.0, 0.0, maxScroll())
            updateTalentButtons()
            return true
        }
        return super.m_6050_(mouseX, mouseY, delta)
    }

    /**
     * Repeats clamp and reposition every frame because level, picks and window size can change
     * between frames without the widgets being rebuilt.
     */
    override fun m_88315_(gg: GuiGraphics, mouseX: Int, mouseY: Int, partial: Float) {
        clampScroll()
        updateTalentButtons()
        m_280273_(gg)
        ClientTheme.drawShell(gg, panelLeft(), panelTop(), panelRight(), panelBottom())
        ClientTheme.drawPanel(gg, panelLeft() + 10, headerTop(), panelRight() - 10, headerBottom())

        val cls = currentClass()
        val className = cls?.let { it.nameKey.i18n() } ?: "screen.dispersion.common.no_class".i18n()
        val classColor = if (cls == null) -4868160 else -10133
        gg.m_280137_(f_96547_, "screen.dispersion.talents.title".i18n(), panelCenterX(), headerTop() + 8, -593472)
        gg.m_280137_(f_96547_, className, panelCenterX(), headerTop() + 23, classColor)
        if (readOnly) {
            gg.m_280137_(f_96547_, "screen.dispersion.talents.preview_hint".i18n(), panelCenterX(), headerTop() + 39, -7417601)
        } else {
            gg.m_280137_(
                f_96547_,
                progressLine(cls),
                panelCenterX(),
                headerTop() + 39,
                -5713665
            )
        }

        enableScissor(panelLeft() + 10, rowsTop(), panelRight() - 10, rowsBottom())
        drawRows(gg, cls)
        // Only cards whose f_93624_ flag was set visible in updateTalentButtons are drawn, and the
        // scissor trims the ones straddling the edges.
        talentButtons.forEach { if (it.f_93624_) it.m_88315_(gg, mouseX, mouseY, partial) }
        disableScissor()

        drawScrollbar(gg)
        drawDescriptionPanel(gg, mouseX, mouseY)

        // Draws the remaining entries of f_169369_, such as the footer buttons, outside the clip.
        // The talent cards are skipped because they were already drawn above.
        f_169369_.forEach { if (it !in talentButtons) it.m_88315_(gg, mouseX, mouseY, partial) }

        // The long description only appears while Alt is held and the pointer is over a visible
        // card inside the rows area. It is wrapped to 280 px.
        if (altHeld()) {
            hoveredTalent(mouseX, mouseY)?.let { row ->
                val lines = f_96547_.m_92923_(Component.m_237113_(row.talent.longDescKey.i18n()), 280)
                gg.m_280245_(f_96547_, lines, mouseX, mouseY)
            }
        }
    }

    private fun drawRows(gg: GuiGraphics, cls: MorpgClassDef?) {
        // With no class resolved there are no tiers, so a placeholder emblem and two hint lines
        // take the place of the tree.
        if (cls == null) {
            val emptyY = rowsTop() + 44
            val emblemLeft = panelCenterX() - 48
            ClientTheme.drawFill(gg, emblemLeft, rowsTop() + 8, 96, 0.22f)
            ClientTheme.drawHint(gg, panelCenterX() - 6, emptyY - 16)
            gg.m_280137_(f_96547_, "screen.dispersion.talents.choose_class_first".i18n(), panelCenterX(), emptyY, -4931891)
            gg.m_280137_(f_96547_, "screen.dispersion.talents.tree_hint".i18n(), panelCenterX(), emptyY + 14, -6839113)
            return
        }

        cls.tiers.forEachIndexed { index, tier ->
            drawTierSection(gg, tier, index)
        }
    }

    private fun drawTierSection(
        gg: GuiGraphics,
        tier: MorpgTalentTier,
        index: Int
    ) {
        val sectionTop = rowTop(index)
        val sectionBottom = sectionTop + TIER_SECTION_HEIGHT
        // Skips sections lying fully above or below the viewport; partly visible ones are still
        // drawn and clipped by the scissor.
        if (sectionBottom < rowsTop() || sectionTop > rowsBottom()) return

        val firstCardY = cardY(index)
        val sectionLeft = leftCardX() - 10
        // The section spans the two-column width even for single-talent tiers, so every band lines
        // up. At panel centre 300, that is 120..480.
        val sectionRight = rightCardX() + CARD_WIDTH + 10
        val labelTop = sectionTop + 4
        // With CARD_TOP_INSET 18, firstCardY - 6 is sectionTop + 12, so the label band ends at
        // sectionTop + 16 (labelTop + 12 wins).
        val labelBottom = maxOf(labelTop + 12, firstCardY - 6)
        gg.m_280509_(sectionLeft, sectionTop, sectionRight, sectionBottom, 1427513649)
        gg.m_280509_(sectionLeft, sectionTop, sectionRight, sectionTop + 1, 1430014822)
        gg.m_280509_(sectionLeft + 4, labelTop, sectionRight - 4, labelBottom, -2010105262)

        val unlockLevel = MorpgWorldBalance.talentUnlockLevel(tier.unlockLevel)
        val catchUpLevel = MorpgWorldBalance.talentUnlockLevel(tier.catchUpLevel)
        gg.m_280488_(f_96547_, "screen.dispersion.common.level".i18n(unlockLevel), sectionLeft + 10, labelTop + 3, -994414)

        val catchUpText = if (talentsOf(tier).size > 1) {
            "screen.dispersion.talents.second_pick_level".i18n(catchUpLevel)
        } else {
            "screen.dispersion.talents.single_talent".i18n()
        }
        // The second-pick text is right-aligned by subtracting its measured width from the
        // section's inner right edge.
        gg.m_280488_(
            f_96547_,
            catchUpText,
            sectionRight - 10 - f_96547_.m_92895_(catchUpText),
            labelTop + 3,
            -6371352
        )
    }

    /**
     * Always draws the footer panel. With nothing hovered it shows usage hints; otherwise it shows
     * the hovered talent's name, status and wrapped short description.
     */
    private fun drawDescriptionPanel(gg: GuiGraphics, mouseX: Int, mouseY: Int) {
        val row = hoveredTalent(mouseX, mouseY)
        val panelLeft = panelLeft() + 10
        val panelRight = panelRight() - 10
        val panelY = footerTop()
        val panelBottom = footerBottom()

        ClientTheme.drawTooltipPanel(gg, panelLeft, panelY, panelRight, panelBottom)
        gg.m_280488_(f_96547_, "screen.dispersion.talents.details".i18n(), panelLeft + 12, panelY + 8, -724794)

        if (row == null) {
            ClientTheme.drawHint(gg, panelLeft + 12, panelY + 23)
            gg.m_280488_(f_96547_, "screen.dispersion.talents.hover_hint".i18n(), panelLeft + 26, panelY + 24, -5392181)
            gg.m_280488_(f_96547_, "screen.dispersion.talents.alt_hint".i18n(), panelLeft + 26, panelY + 36, -5392181)
            ClientTheme.drawCrest(gg, panelRight - 56, panelY + 10, 40, 0.32f)
            return
        }

        val selected = isSelected(row.talent)
        val statusLine = detailedStatus(row.tier, row.talent)

        gg.m_280488_(
            f_96547_,
            row.talent.nameKey.i18n() + if (selected) "screen.dispersion.talents.selected_suffix".i18n() else "",
            panelLeft + 12,
            panelY + 24,
            if (selected) -7317 else -724794
        )
        gg.m_280488_(f_96547_, statusLine, panelLeft + 12, panelY + 36, -7417601)
        val lines = f_96547_.m_92923_(
            Component.m_237113_(row.talent.shortDescKey.i18n()),
            panelRight - panelLeft - 24
        )
        // Description lines start 46 px below the panel top, 10 px apart. The return leaves the
        // whole method once a line has reached panelBottom - 10, dropping the lines that would
        // overflow.
        var lineY = panelY + 46
        lines.forEach { line ->
            gg.m_280648_(f_96547_, line, panelLeft + 12, lineY, -4602664)
            lineY += 10
            if (lineY > panelBottom - 10) return
        }
    }

    private fun hoveredTalent(mouseX: Int, mouseY: Int): TalentButton? {
        // Requiring the pointer inside the rows area means a card scrolled half under the header
        // is only hovered in its visible part.
        if (!insideRows(mouseX.toDouble(), mouseY.toDouble())) return null
        return talentButtons.firstOrNull { button ->
            button.f_93624_ &&
                mouseX >= button.m_252754_() &&
                mouseY >= button.m_252907_() &&
                mouseX < button.m_252754_() + button.m_5711_() &&
                mouseY < button.m_252907_() + button.m_93694_()
        }
    }

    private fun currentClass(): MorpgClassDef? {
        // A preview id takes priority over the player's own class, even when the player has no
        // data yet.
        if (previewClassId != null) return MorpgClassRegistry.byId(previewClassId)
        return currentData()?.classId?.let(MorpgClassRegistry::byId)
    }

    private fun previewBlockedReason(): Component {
        // Used as the tooltip in read-only mode: no_class when the player has no class, otherwise
        // a note that the talent isn't from the current class.
        if (currentData()?.classId.isNullOrBlank()) {
            return Component.m_237115_("screen.dispersion.common.no_class")
        }
        return Component.m_237115_("screen.dispersion.classes.talent_not_current")
    }

    private fun selectedInTier(tier: MorpgTalentTier): Int =
        selectedTalentCountInTier(tier, currentData())

    private fun isSelected(talent: MorpgTalentRef): Boolean {
        val owned = currentData()?.talents() ?: return false
        return MorpgClassFx.matches(owned, talent.id)
    }

    /**
     * A talent is learnable only for an owned-data, non-preview screen, when it isn't already
     * owned, isn't blocked by blocksLegacyGaze, and its tier still has an unpicked slot. The first
     * pick in a tier needs unlockLevel; the second needs catchUpLevel. Both are mapped through
     * talentUnlockLevel. For example, a two-talent tier with one pick and a catch-up level of 20
     * stays locked at level 19.
     */
    private fun canLearn(tier: MorpgTalentTier, talent: MorpgTalentRef): Boolean {
        if (readOnly) return false
        val data = currentData() ?: return false
        if (isSelected(talent)) return false
        if (MorpgClassFx.blocksLegacyGaze(data.talents(), talent.id)) return false
        val selected = selectedInTier(tier)
        val total = talentsOf(tier).size
        if (total <= 0 || selected >= total) return false
        return when (selected) {
            0 -> data.level >= MorpgWorldBalance.talentUnlockLevel(tier.unlockLevel)
            1 -> data.level >= MorpgWorldBalance.talentUnlockLevel(tier.catchUpLevel)
            else -> false
        }
    }

    private fun progressLine(cls: MorpgClassDef?): String {
        val data = currentData() ?: return "screen.dispersion.common.waiting_for_data".i18n()
        if (cls == null) return "screen.dispersion.common.no_class".i18n()
        // Counts only the talents that get cards, so a tier with three talents counts as 2,
        // matching talentsOf.
        val total = cls.tiers.sumOf { talentsOf(it).size }
        val selected = cls.tiers.sumOf(::selectedInTier)
        // The count is formatted as selected/total, for example "3/6", and passed with the
        // player's level to the translation.
        return "screen.dispersion.talents.level_talents_selected".i18n(data.level, "$selected/$total")
    }

    /**
     * Explains a card's state in words for the details panel and the disabled-card tooltip. The
     * checks run in the same order as canLearn, so the text matches whether the card is enabled.
     */
    private fun detailedStatus(tier: MorpgTalentTier, talent: MorpgTalentRef): String {
        if (readOnly) return "screen.dispersion.talents.preview_only".i18n()
        if (isSelected(talent)) return "screen.dispersion.common.learned".i18n()
        val data = currentData() ?: return "screen.dispersion.common.unavailable".i18n()
        if (MorpgClassFx.blocksLegacyGaze(data.talents(), talent.id)) return "screen.dispersion.common.unavailable".i18n()
        val selected = selectedInTier(tier)
        val total = talentsOf(tier).size
        if (selected >= total) return "screen.dispersion.common.unavailable".i18n()

        val firstLevel = MorpgWorldBalance.talentUnlockLevel(tier.unlockLevel)
        val secondLevel = MorpgWorldBalance.talentUnlockLevel(tier.catchUpLevel)
        return when {
            selected <= 0 && data.level >= firstLevel -> "screen.dispersion.common.available".i18n()
            selected <= 0 -> "screen.dispersion.talents.unlocks_at".i18n(firstLevel)
            total > 1 && data.level >= secondLevel -> "screen.dispersion.talents.second_available".i18n()
            total > 1 -> "screen.dispersion.talents.second_unlocks".i18n(secondLevel)
            else -> "screen.dispersion.common.unavailable".i18n()
        }
    }

    /**
     * Same decision chain as detailedStatus, but the locked cases show just the required level, so
     * the text fits on a 154 px card.
     */
    private fun cardStatus(tier: MorpgTalentTier, talent: MorpgTalentRef): String {
        if (readOnly) return "screen.dispersion.talents.preview_only".i18n()
        if (isSelected(talent)) return "screen.dispersion.common.learned".i18n()
        val data = currentData() ?: return "screen.dispersion.common.unavailable".i18n()
        if (MorpgClassFx.blocksLegacyGaze(data.talents(), talent.id)) return "screen.dispersion.common.unavailable".i18n()
        val selected = selectedInTier(tier)
        val total = talentsOf(tier).size
        if (selected >= total) return "screen.dispersion.common.unavailable".i18n()

        val firstLevel = MorpgWorldBalance.talentUnlockLevel(tier.unlockLevel)
        val secondLevel = MorpgWorldBalance.talentUnlockLevel(tier.catchUpLevel)
        return when {
            selected <= 0 && data.level >= firstLevel -> "screen.dispersion.common.available".i18n()
            selected <= 0 -> "screen.dispersion.common.level".i18n(firstLevel)
            total > 1 && data.level >= secondLevel -> "screen.dispersion.talents.second_available".i18n()
            total > 1 -> "screen.dispersion.common.level".i18n(secondLevel)
            else -> "screen.dispersion.common.unavailable".i18n()
        }
    }

    /**
     * Panel width is the window width minus 24, held between 280 and 430. At 1000 px that gives
     * 430; at 250 px it gives 280, wider than the window.
     */
    private fun panelWidth(): Int = min(430, maxOf(280, f_96543_ - 24))

    private fun panelLeft(): Int = f_96543_ / 2 - panelWidth() / 2

    private fun panelRight(): Int = panelLeft() + panelWidth()

    private fun panelCenterX(): Int = (panelLeft() + panelRight()) / 2

    private fun panelTop(): Int = 14

    private fun panelBottom(): Int = f_96544_ - 36

    private fun headerTop(): Int = panelTop() + 10

    private fun headerBottom(): Int = headerTop() + 50

    private fun rowsTop(): Int = headerBottom() + 8

    private fun rowsBottom(): Int = footerTop() - 8

    private fun footerTop(): Int = panelBottom() - footerHeight()

    private fun footerBottom(): Int = panelBottom() - 10

    /**
     * The footer wants room for the detail header plus the longest description (46 + lines × 10 +
     * 10, at least 64). It is capped so the rows area keeps at least 54 px, with a floor of 48. At
     * a height of 400 with 2 lines: desired 76, cap 364-18-82-54 = 210, so 76.
     */
    private fun footerHeight(): Int {
        val desired = maxOf(64, 46 + maxDescriptionLines(currentClass()) * 10 + 10)
        val minRowsHeight = 54
        val rowsForFooter = panelBottom() - 10 - 8 - rowsTop() - minRowsHeight
        return min(desired, maxOf(48, rowsForFooter))
    }

    private fun minimumRowsHeight(cls: MorpgClassDef?): Int {
        val rows = maxOf(1, cls?.tiers?.size ?: 1)
        return rows * TIER_SECTION_HEIGHT + maxOf(0, rows - 1) * TIER_SECTION_GAP
    }

    /**
     * Wraps every short description at 386 px and takes the longest result, clamped to 2..5 lines.
     * It returns 2 before the font exists or when no class is resolved.
     */
    private fun maxDescriptionLines(cls: MorpgClassDef?): Int {
        if (f_96547_ == null || cls == null) return 2
        var lines = 2
        cls.tiers.forEach { tier ->
            talentsOf(tier).forEach { talent ->
                val text = talent.shortDescKey.i18n()
                lines = maxOf(lines, maxOf(1, f_96547_.m_92923_(Component.m_237113_(text), 386).size))
            }
        }
        return min(lines, 5)
    }

    private fun altHeld(): Boolean {
        // Returns true early when Screen.m_96639_() reports true; otherwise polls the window
        // handle directly. It returns false with no window.
        if (Screen.m_96639_()) return true
        val handle = f_96541_?.m_91268_()?.m_85439_() ?: return false
        // GLFW key codes of left and right Alt
        return InputConstants.m_84830_(handle, 342) || InputConstants.m_84830_(handle, 346)
    }

    private fun leftCardX(): Int {
        val gap = 32
        // The group is two cards plus a 32 px gap, 340 px wide, so the left card starts 170 px
        // left of the panel centre.
        val groupWidth = CARD_WIDTH * 2 + gap
        return panelCenterX() - groupWidth / 2
    }

    /**
     * The right card is placed with CARD_GAP. Because this equals the local gap in leftCardX, the
     * pair stays centred: the right card spans centre+16..centre+170.
     */
    private fun rightCardX(): Int = leftCardX() + CARD_WIDTH + CARD_GAP

    private fun centerCardX(): Int = panelCenterX() - CARD_WIDTH / 2

    /**
     * Each tier occupies 64 px plus a 14 px gap, minus the rounded scroll. With rowsTop 82 and no
     * scroll, tier 2 starts at 82 + 156 = 238.
     */
    private fun rowTop(index: Int): Int = rowsTop() + index * (TIER_SECTION_HEIGHT + TIER_SECTION_GAP) - scrollOffset.roundToInt()

    private fun cardY(index: Int): Int = rowTop(index) + CARD_TOP_INSET

    private fun totalRowsHeight(): Int {
        val rows = currentClass()?.tiers?.size ?: 0
        if (rows == 0) return 0
        return rows * TIER_SECTION_HEIGHT + maxOf(0, rows - 1) * TIER_SECTION_GAP
    }

    /**
     * This is how far the content exceeds the viewport. For example, three tiers are 3×64 + 2×14 =
     * 220 px; in a 198 px viewport that gives maxScroll 22. With no class, it is 0.
     */
    private fun maxScroll(): Double = max(0.0, (totalRowsHeight() - (rowsBottom() - rowsTop())).toDouble())

    private fun clampScroll() {
        scrollOffset = Mth.m_14008_(scrollOffset, 0.0, maxScroll())
    }

    private fun insideRows(mouseX: Double, mouseY: Double): Boolean =
        mouseX >= panelLeft() + 10 &&
            mouseX <= panelRight() - 10 &&
            mouseY >= rowsTop() &&
            mouseY <= rowsBottom()

    private fun drawScrollbar(gg: GuiGraphics) {
        val x = panelRight() - 14
        val top = rowsTop()
        val bottom = rowsBottom()
        gg.m_280509_(x, top, x + 4, bottom, 1713777979)
        val maxScroll = maxScroll()
        if (maxScroll <= 0.0) {
            gg.m_280509_(x, top, x + 4, bottom, -1722522758)
            return
        }
        val viewport = bottom - top
        // Thumb height is proportional to viewport²/content, at least 18. With viewport 198 and
        // content 220 that gives 178, and its travel is 198 - 178 = 20 px.
        val thumbHeight = max(18, ((viewport * viewport).toDouble() / max(1, totalRowsHeight()).toDouble()).roundToInt())
        val thumbY = top + (((scrollOffset / maxScroll) * max(1, viewport - thumbHeight)).roundToInt())
        gg.m_280509_(x, thumbY, x + 4, thumbY + thumbHeight, -2572180)
    }

    private fun updateTalentButtons() {
        talentButtons.forEach { button ->
            val y = cardY(button.rowIndex)
            button.m_252865_(
                when {
                    button.column == 0 -> centerCardX()
                    button.column < 0 -> leftCardX()
                    else -> rightCardX()
                }
            )
            button.m_253211_(y)
            // A card counts as visible when any row of it overlaps the rows area. f_93623_ is then
            // enabled only if that card can also be learned right now.
            val visible = y + CARD_HEIGHT > rowsTop() && y < rowsBottom()
            button.f_93624_ = visible
            button.f_93623_ = visible && canLearn(button.tier, button.talent)
            // Tooltips are set only on visible, locked, unowned cards, explaining why they can't
            // be picked.
            if (!visible || button.f_93623_ || isSelected(button.talent)) {
                button.m_257544_(null)
            } else {
                val status = if (readOnly) previewBlockedReason() else Component.m_237113_(detailedStatus(button.tier, button.talent))
                button.m_257544_(Tooltip.m_257550_(status))
            }
        }
    }

    /**
     * The click action only sends the talent id to the server in a TalentSelectPayload. Nothing
     * changes locally, so the card shows as learned once the player data reports it.
     */
    private inner class TalentButton(
        x: Int,
        y: Int,
        w: Int,
        h: Int,
        val tier: MorpgTalentTier,
        val talent: MorpgTalentRef,
        val rowIndex: Int,
        val column: Int
    ) : Button(
        x,
        y,
        w,
        h,
        Component.m_237115_(talent.nameKey),
        { MorpgNetworking.toServer(TalentSelectPayload(talent.id)) },
        Button.f_252438_
    ) {
        // Hover also requires the card to be flagged visible and the pointer to be inside the rows
        // area, so the clipped-off part shows no hover.
        override fun m_5953_(mouseX: Double, mouseY: Double): Boolean =
            f_93624_ && insideRows(mouseX, mouseY) && super.m_5953_(mouseX, mouseY)

        override fun m_6375_(mouseX: Double, mouseY: Double, button: Int): Boolean {
            // Clicks outside the rows area are refused, even on the card's own bounds, so a card
            // hidden under the header or footer can't be picked.
            if (!insideRows(mouseX, mouseY)) return false
            return super.m_6375_(mouseX, mouseY, button)
        }

        override fun m_87963_(gg: GuiGraphics, mouseX: Int, mouseY: Int, partial: Float) {
            val selected = isSelected(talent)
            val available = canLearn(tier, talent)
            // Enabled state is recomputed again at draw time so it follows level or pick changes
            // made after updateTalentButtons ran this frame.
            f_93623_ = f_93624_ && available
            val fill = when {
                selected -> -866499054
                available -> -870959026
                else -> -869650630
            }
            val border = when {
                selected -> -10133
                m_198029_() -> -7417601
                else -> -10524550
            }
            val textColor = when {
                selected -> -7317
                available -> -1575169
                else -> -6379592
            }
            // Draws the fill first, then four 1 px border strips along the top, bottom, left and
            // right edges.
            gg.m_280509_(m_252754_(), m_252907_(), m_252754_() + f_93618_, m_252907_() + f_93619_, fill)
            gg.m_280509_(m_252754_(), m_252907_(), m_252754_() + f_93618_, m_252907_() + 1, border)
            gg.m_280509_(m_252754_(), m_252907_() + f_93619_ - 1, m_252754_() + f_93618_, m_252907_() + f_93619_, border)
            gg.m_280509_(m_252754_(), m_252907_(), m_252754_() + 1, m_252907_() + f_93619_, border)
            gg.m_280509_(m_252754_() + f_93618_ - 1, m_252907_(), m_252754_() + f_93618_, m_252907_() + f_93619_, border)

            val name = f_96547_.m_92923_(Component.m_237113_(talent.nameKey.i18n()), f_93618_ - 16)
            drawCenteredLines(gg, name, m_252907_() + 6, textColor)

            val status = f_96547_.m_92923_(Component.m_237113_(cardStatus(tier, talent)), f_93618_ - 14)
            // The status block is bottom-aligned: with a card height of 46, one line starts at
            // y+31 and two lines start at y+22, since only two lines are drawn.
            drawCenteredLines(gg, status, m_252907_() + f_93619_ - 6 - minOf(2, status.size) * 9, -4931373)
        }

        private fun drawCenteredLines(
            gg: GuiGraphics,
            lines: List<FormattedCharSequence>,
            top: Int,
            color: Int
        ) {
            // Draws at most two lines, 9 px apart, each centred on its own measured width; longer
            // wrapped text is cut off.
            lines.take(2).forEachIndexed { index, line ->
                val x = m_252754_() + (f_93618_ - f_96547_.m_92724_(line)) / 2
                gg.m_280648_(f_96547_, line, x, top + index * 9, color)
            }
        }
    }

    companion object {
        private const val CARD_WIDTH = 154
        private const val CARD_HEIGHT = 46
        /**
         * Must stay equal to the gap in leftCardX, or the two-column pair drifts off centre.
         */
        private const val CARD_GAP = 32
        private const val CARD_TOP_INSET = 18
        private const val CARD_ROW_PADDING = 10
        /**
         * TIER_SECTION_HEIGHT and TIER_SECTION_GAP set both row positions and the scroll range, so
         * changing them moves the cards and the scrollbar together.
         */
        private const val TIER_SECTION_HEIGHT = 64
        private const val TIER_SECTION_GAP = 14
    }
}
