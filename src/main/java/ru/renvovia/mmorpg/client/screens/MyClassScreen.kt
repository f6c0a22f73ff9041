/*
 * Builds a read-only class overview screen. It shows a header card with the class name, level,
 * experience bar and ability status, and four cards below it: attributes, combat figures, key
 * bindings with a tip, and talent tiers. It also holds a detail button and four action buttons
 * that open other screens. Nothing is cached: `layout()` recomputes every rectangle from
 * `f_96543_` and `f_96544_` each time it is called, and each card reads `currentData()` and
 * `currentClass()` again on every draw. Because of this, the cards follow the latest player data
 * without any refresh step.
 */
package ru.renvovia.mmorpg.client.screens

import kotlin.math.abs
import kotlin.math.roundToInt

import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.gui.components.Tooltip
import net.minecraft.client.gui.screens.Screen
import net.minecraft.network.chat.Component
import net.minecraft.world.entity.ai.attributes.Attributes

import ru.renvovia.mmorpg.client.MorpgGuiIcons
import ru.renvovia.mmorpg.client.data.ClientState
import ru.renvovia.mmorpg.client.input.ClientInput
import ru.renvovia.mmorpg.client.input.MorpgAbilityBinding
import ru.renvovia.mmorpg.client.ui.ClientTheme
import ru.renvovia.mmorpg.core.classes.MorpgClassDef
import ru.renvovia.mmorpg.core.classes.MorpgClassRegistry
import ru.renvovia.mmorpg.core.classes.MorpgTalentTier
import ru.renvovia.mmorpg.core.classsystem.MorpgClassFx
import ru.renvovia.mmorpg.core.classsystem.MorpgClassRuntime
import ru.renvovia.mmorpg.core.classsystem.MorpgSoulSceptre
import ru.renvovia.mmorpg.core.combat.MorpgArmor
import ru.renvovia.mmorpg.core.combat.MorpgClassCombat
import ru.renvovia.mmorpg.core.combat.MorpgCombatRules
import ru.renvovia.mmorpg.core.config.MorpgWorldBalance
import ru.renvovia.mmorpg.core.data.MorpgPlayerData
import ru.renvovia.mmorpg.core.items.hotbar.HotbarAbilities
import ru.renvovia.mmorpg.core.items.hotbar.HotbarDebuffs

/**
 * `parent` is passed straight to `MorpgScreenBase`, and every sub-screen opened from here gets
 * `this` as its parent.
 */
class MyClassScreen(parent: Screen?) :
    MorpgScreenBase(parent, Component.m_237115_("screen.dispersion.my_class.title")) {

    /**
     * Holds one line of the combat card: a translated label, an already formatted value, an icon
     * and the label colour.
     */
    private data class CombatRow(val label: String, val value: String, val icon: MorpgGuiIcons.Id, val color: Int)

    fun refresh() {
        m_7856_()
    }

    /**
     * Rounds to one decimal and drops a trailing ".0". For example, 12.34 gives x = 123 and
     * "12.3", and 5.0 gives x = 50 and "5". For -1.5, x is -15, the integer part is -1 and `abs`
     * keeps the digit as "5", giving "-1.5" with no second minus sign.
     */
    private fun formatStat(v: Float): String {
        val x = (v * 10.0f).roundToInt()
        return if (x % 10 == 0) "${x / 10}" else (if (x < 0 && x / 10 == 0) "-" else "") + "${x / 10}." + abs(x % 10)
    }

    /**
     * Takes a fraction and prints it as a percentage with `formatStat`'s rounding. For example,
     * 0.125 gives 12.5 and then "12.5%".
     */
    private fun formatPct(fraction: Double): String =
        formatStat((fraction * 100.0).toFloat()) + "%"

    /**
     * Builds the detail button and the four action buttons from a fresh `layout()` and passes each
     * one to `m_142416_`. The buttons' `f_93623_` state is decided only here, when the buttons are
     * built, not on each draw.
     */
    override fun m_7856_() {
        m_169413_()
        val l = layout()

        // The detail button is 16 high and sits inside the header card, 21 pixels above its bottom
        // edge (`detailButtonY`).
        val detailButton = MorpgUiButton(
            l.detailButtonLeft,
            l.detailButtonY,
            l.detailButtonWidth,
            16,
            Component.m_237115_("screen.dispersion.my_class.class_description")
        ) {
            // The click handler looks the class up again when clicked, so it opens
            // `ClassDescriptionScreen` only if a class still resolves at that moment.
            currentClass()?.id?.let { classId ->
                f_96541_?.m_91152_(ClassDescriptionScreen(this, classId))
            }
        }
        // `f_93623_` is set to whether a class resolves, and when it is false a no_class tooltip
        // is attached instead.
        detailButton.f_93623_ = currentClass() != null
        if (!detailButton.f_93623_) detailButton.m_257544_(Tooltip.m_257550_(Component.m_237115_("screen.dispersion.common.no_class")))
        m_142416_(detailButton)

        // Four action buttons in a row: stats, talents, change class, appearance.
        var x = l.actionButtonsLeft
        // Index 0 and 1 (stats and talents) need a class and carry the same no_class tooltip rule
        // as the detail button. Change class and appearance are always built without that check.
        for (i in 0 until 4) {
            val width = l.actionButtonWidth
            val button = when (i) {
                0 -> MorpgUiButton(x, l.actionButtonsY, width, 20, Component.m_237115_("screen.dispersion.stats.title")) {
                    f_96541_?.m_91152_(StatsScreen(this))
                }.also {
                    it.f_93623_ = currentClass() != null
                    if (!it.f_93623_) it.m_257544_(Tooltip.m_257550_(Component.m_237115_("screen.dispersion.common.no_class")))
                }

                1 -> MorpgUiButton(x, l.actionButtonsY, width, 20, Component.m_237115_("screen.dispersion.talents.title")) {
                    f_96541_?.m_91152_(TalentScreen(this))
                }.also {
                    it.f_93623_ = currentClass() != null
                    if (!it.f_93623_) it.m_257544_(Tooltip.m_257550_(Component.m_237115_("screen.dispersion.common.no_class")))
                }

                2 -> MorpgUiButton(x, l.actionButtonsY, width, 20, Component.m_237115_("screen.dispersion.my_class.change_class")) {
                    f_96541_?.m_91152_(ClassScreen(this))
                }

                else -> MorpgUiButton(x, l.actionButtonsY, width, 20, Component.m_237115_("screen.dispersion.appearance.title")) {
                    f_96541_?.m_91152_(AppearanceScreen(this))
                }
            }
            m_142416_(button)
            // The 6-pixel step leaves three gaps between four buttons, which is the 18 that
            // `layout()` adds to `totalButtonsWidth` when centring the row.
            x += width + 6
        }
    }

    /**
     * Every card is drawn from one `layout()` result, in a fixed order. `super.m_88315_` runs
     * last, so anything it draws comes after the cards.
     */
    override fun m_88315_(gg: GuiGraphics, mouseX: Int, mouseY: Int, partialTick: Float) {
        val l = layout()
        drawShell(gg, l)
        drawHeaderCard(gg, l)
        drawAttributesCard(gg, l)
        drawCombatCard(gg, l)
        drawInfoCard(gg, l)
        drawTalentsCard(gg, l)
        super.m_88315_(gg, mouseX, mouseY, partialTick)
    }

    private fun drawShell(gg: GuiGraphics, l: Layout) {
        ClientTheme.drawShell(gg, l.panelLeft, l.panelTop, l.panelRight, l.panelBottom)
    }

    /**
     * The header content is centred between `innerLeft + 10` and `innerRight - 10`, at fixed
     * offsets of 22, 24, 37, 50 and 61 below `headerTop`.
     */
    private fun drawHeaderCard(gg: GuiGraphics, l: Layout) {
        drawCardShell(gg, l.innerLeft, l.headerTop, l.innerRight, l.headerBottom, i18n("screen.dispersion.my_class.title"), MorpgGuiIcons.Id.CLASS)

        val cls = currentClass()
        val data = currentData()
        val className = cls?.let { i18n(it.nameKey) } ?: i18n("screen.dispersion.common.no_class")
        // With no class, both the name and its colour fall back to the no_class text and a
        // different shade.
        val classColor = if (cls == null) 0xFFC7D0DE.toInt() else 0xFFFFE7A8.toInt()

        val contentLeft = l.innerLeft + 10
        val contentRight = l.innerRight - 10
        val centerX = (contentLeft + contentRight) / 2
        cls?.let {
            // The class icon is placed 22 pixels left of where the centred name starts, using the
            // width `f_96547_.m_92895_` reports for `className`.
            MorpgGuiIcons.blitClass(gg, it.id, centerX - f_96547_.m_92895_(className) / 2 - 22, l.headerTop + 22, 16)
        }
        gg.m_280137_(f_96547_, className, centerX, l.headerTop + 24, classColor)

        // With no player data yet, a loading text replaces the level and experience line.
        val levelLine = data?.let {
            i18n("screen.dispersion.common.level_xp", it.level, it.experience, it.requiredExp)
        } ?: i18n("screen.dispersion.common.loading")
        gg.m_280137_(
            f_96547_,
            trimToWidth(levelLine, contentRight - contentLeft, false),
            centerX,
            l.headerTop + 37,
            0xFFA7E39A.toInt()
        )

        // `expProgress` never passes a value outside 0 to 1, and passes 0 when data is missing.
        drawProgressBar(gg, contentLeft, l.headerTop + 50, contentRight - contentLeft, expProgress(data))

        gg.m_280137_(
            f_96547_,
            trimToWidth(abilitySummary(data, cls), contentRight - contentLeft, true),
            centerX,
            l.headerTop + 61,
            0xFFC7D0DE.toInt()
        )
    }

    /**
     * The points label is right-aligned 10 pixels inside the card. It uses a brighter colour only
     * when `unspentPoints` is above zero, and missing data counts as zero.
     */
    private fun drawAttributesCard(gg: GuiGraphics, l: Layout) {
        drawCardShell(gg, l.leftColumnLeft, l.topRowTop, l.leftColumnRight, l.topRowBottom, i18n("screen.dispersion.my_class.attributes"), MorpgGuiIcons.Id.STR)
        val data = currentData()
        val freePoints = data?.let { i18n("screen.dispersion.common.points", it.unspentPoints) } ?: i18n("screen.dispersion.common.points", "-")
        val freeColor = if ((data?.unspentPoints ?: 0) > 0) 0xFFFFE7A8.toInt() else 0xFF97A4B9.toInt()
        gg.m_280488_(
            f_96547_,
            freePoints,
            l.leftColumnRight - 10 - f_96547_.m_92895_(freePoints),
            l.topRowTop + 6,
            freeColor
        )

        // Without data, the card shows only a wrapped "data missing" message, at most 2 lines, and
        // skips the rows.
        data ?: run {
            drawWrappedText(
                gg,
                i18n("screen.dispersion.common.player_data_missing"),
                l.leftColumnLeft + 10,
                l.topRowTop + 28,
                l.columnWidth - 20,
                2
            )
            return
        }

        val left = l.leftColumnLeft + 10
        val right = l.leftColumnRight - 10
        val top = l.topRowTop + 26
        val bottom = l.topRowBottom - 8
        // `contentHeight` is clamped to zero so that a card shorter than its 34 pixels of padding
        // yields no negative sizes.
        val contentHeight = (bottom - top).coerceAtLeast(0)
        val rowHeight = 11
        val labels = arrayOf(
            i18n("stat.dispersion.str"),
            i18n("stat.dispersion.agi"),
            i18n("stat.dispersion.int"),
            i18n("stat.dispersion.end"),
            i18n("stat.dispersion.stamina")
        )
        // Item bonuses are shown next to the effective stat, for example 14 with +3 becomes
        // "14(+3)". Stamina is shown as current/max, truncated to whole numbers.
        val values = arrayOf(
            withBonus(data.effStr().toInt(), data.itemStrBonus),
            withBonus(data.effAgi().toInt(), data.itemAgiBonus),
            withBonus(data.effInt().toInt(), data.itemIntBonus),
            withBonus(data.effEnd().toInt(), data.itemEndBonus),
            "${data.stamina.toInt()}/${data.maxStamina.toInt()}"
        )
        val colors = intArrayOf(
            0xFFFFA0A0.toInt(),
            0xFF8FD1FF.toInt(),
            0xFFD8B2FF.toInt(),
            0xFFC0E69E.toInt(),
            0xFFA7E39A.toInt()
        )
        val icons = arrayOf(
            MorpgGuiIcons.Id.STR,
            MorpgGuiIcons.Id.AGI,
            MorpgGuiIcons.Id.INT,
            MorpgGuiIcons.Id.END,
            MorpgGuiIcons.Id.END
        )
        // Spread the rows over the card; drop the gap when they do not fit.
        var spacing = maxOf(1, (contentHeight - rowHeight * labels.size) / (labels.size - 1))
        // For example, with `contentHeight` 80, spacing is (80 - 55) / 4 = 6 and the block is 79
        // high. With `contentHeight` 45, the first pass gives max(1, -2) = 1 and a block of 59, so
        // spacing drops to 0 and the block becomes 55.
        var blockHeight = rowHeight * labels.size + spacing * (labels.size - 1)
        if (blockHeight > contentHeight) {
            spacing = maxOf(0, (contentHeight - rowHeight * labels.size) / (labels.size - 1))
            blockHeight = rowHeight * labels.size + spacing * (labels.size - 1)
        }
        // Centres the block vertically, but never starts it above `top` when the block is taller
        // than the space.
        val startY = top + maxOf(0, (contentHeight - blockHeight) / 2)

        // Drawing is clipped to the row area, and `disableScissor` must follow the loop so the
        // clip does not leak into later cards.
        enableScissor(left, top, right, bottom)
        labels.indices.forEach { index ->
            val rowY = startY + index * (rowHeight + spacing)
            // A row that would cross `bottom` is skipped, not cut. In the 45-pixel case the fifth
            // row ends at 55 and is left out, while the fourth ends at 44 and is drawn.
            if (rowY + rowHeight > bottom) return@forEach
            gg.m_280509_(left, rowY, right, rowY + rowHeight, 0x331E2A3E)
            // Collapses any " / " in the value to "/" so the value takes less width before it is
            // right-aligned.
            val compactValue = values[index].replace(" / ", "/")
            val valueX = right - 6 - f_96547_.m_92895_(compactValue)
            MorpgGuiIcons.blit(gg, icons[index], left + 2, rowY + 1, 9)
            // The label gets whatever width is left between the icon (text starts at `left + 14`)
            // and the value, minus a small gap. If the value fills the row, the label is trimmed
            // to nothing.
            val safeLabel = trimToWidth(labels[index], (valueX - 16 - left).coerceAtLeast(0), true)
            gg.m_280488_(f_96547_, safeLabel, left + 14, rowY + 1, colors[index])
            gg.m_280488_(f_96547_, compactValue, valueX, rowY + 1, 0xFFF2F4F9.toInt())
        }
        disableScissor()
    }

    /**
     * The count in the top corner reads picked/total across all tiers of the resolved class.
     * Without a class it shows a short no-class text.
     */
    private fun drawTalentsCard(gg: GuiGraphics, l: Layout) {
        drawCardShell(gg, l.rightColumnLeft, l.bottomRowTop, l.rightColumnRight, l.bottomRowBottom, i18n("screen.dispersion.talents.title"), MorpgGuiIcons.Id.TALENTS)

        val activeClass = currentClass()
        val data = currentData()
        val picked = activeClass?.let { "${selectedTalentCount(it, data)} / ${totalTalentCount(it)}" }
            ?: i18n("screen.dispersion.common.no_class_short")
        gg.m_280488_(
            f_96547_,
            picked,
            l.rightColumnRight - 10 - f_96547_.m_92895_(picked),
            l.bottomRowTop + 6,
            if (activeClass == null) 0xFF97A4B9.toInt() else 0xFFF0D08A.toInt()
        )

        // Without a class, the card draws a fill, a hint marker and a locked message of up to 3
        // lines, then returns before any tier rows.
        activeClass ?: run {
            ClientTheme.drawFill(
                gg,
                l.rightColumnLeft + (l.columnWidth - 64) / 2,
                l.bottomRowTop + 36,
                64,
                0.20f
            )
            ClientTheme.drawHint(gg, l.rightColumnLeft + 10, l.bottomRowTop + 28)
            drawWrappedText(
                gg,
                i18n("screen.dispersion.my_class.talent_tree_locked"),
                l.rightColumnLeft + 24,
                l.bottomRowTop + 28,
                l.columnWidth - 34,
                3
            )
            return
        }

        val rowsLeft = l.rightColumnLeft + 10
        val rowsRight = l.rightColumnRight - 10
        val top = l.bottomRowTop + 24
        val bottom = l.bottomRowBottom - 6
        val gap = 4
        // `tierCount` is kept at 1 or more so that a class with no tiers does not divide by zero.
        val tierCount = activeClass.tiers.size.coerceAtLeast(1)
        val totalRowsHeight = (bottom - top).coerceAtLeast(1)
        // Each tier row is at least 14 high even when the space is too small, so rows can run past
        // `bottom`; this card sets no scissor. For example, 100 pixels and 3 tiers give (100 - 8)
        // / 3 = 30.
        val availableHeight = maxOf(14, (totalRowsHeight - gap * (tierCount - 1).coerceAtLeast(0)) / tierCount)
        val renderedHeight = availableHeight * tierCount + gap * (tierCount - 1).coerceAtLeast(0)
        // With 30-pixel rows the rendered height is 98, so the rows start 1 pixel below `top` to
        // centre the 2 spare pixels.
        var rowTop = top + maxOf(0, (totalRowsHeight - renderedHeight) / 2)
        activeClass.tiers.forEach { tier ->
            drawTalentRow(
                gg,
                tier,
                data,
                rowsLeft,
                rowTop,
                rowsRight - rowsLeft,
                availableHeight
            )
            rowTop += availableHeight + gap
        }
    }

    /**
     * Lines are stacked from a running `y`. Each heading advances it by 12, and each call to
     * `drawWrappedText` returns the next `y`, so the tip follows however many lines the bindings
     * took.
     */
    private fun drawInfoCard(gg: GuiGraphics, l: Layout) {
        drawCardShell(gg, l.leftColumnLeft, l.bottomRowTop, l.leftColumnRight, l.bottomRowBottom, i18n("screen.dispersion.my_class.useful"), MorpgGuiIcons.Id.BOOK)

        val textX = l.leftColumnLeft + 10
        val textWidth = l.columnWidth - 20
        var y = l.bottomRowTop + 26

        gg.m_280488_(f_96547_, i18n("screen.dispersion.my_class.binds"), textX, y, 0xFFF0D08A.toInt())
        y += 12
        val bindsLine = i18n(
            "screen.dispersion.common.bindings_line",
            ClientInput.MENU_KEY.m_90863_().getString(),
            ClientInput.CLASS_KEY.m_90863_().getString(),
            MorpgAbilityBinding.describeCurrent()
        )
        y = drawWrappedText(gg, bindsLine, textX, y, textWidth, 2, shadow = true)
        y += 4
        gg.m_280488_(f_96547_, i18n("screen.dispersion.my_class.tip"), textX, y, 0xFFF0D08A.toInt())
        y += 12
        val data = currentData()
        // The respec tip is chosen when either `canAllocate()` or `isRespecAvailable()` is true.
        // Missing data makes both checks false, so the locked tip is shown.
        val tip = if (data?.canAllocate() == true || data?.isRespecAvailable() == true) {
            i18n("screen.dispersion.my_class.tip_respec")
        } else {
            i18n("screen.dispersion.my_class.tip_locked")
        }
        drawWrappedText(gg, tip, textX, y, textWidth, 2, shadow = true)
    }

    /**
     * Uses the same row layout as the attributes card, but the row count comes from `combatRows`,
     * which returns nine or ten rows.
     */
    private fun drawCombatCard(gg: GuiGraphics, l: Layout) {
        drawCardShell(
            gg, l.rightColumnLeft, l.topRowTop,
            l.rightColumnRight, l.topRowBottom,
            i18n("screen.dispersion.my_class.combat"), MorpgGuiIcons.Id.STR
        )
        val data = currentData()
        data ?: run {
            drawWrappedText(
                gg, i18n("screen.dispersion.common.player_data_missing"),
                l.rightColumnLeft + 10, l.topRowTop + 28, l.columnWidth - 20, 2
            )
            return
        }

        val rows = combatRows(data)
        val left = l.rightColumnLeft + 10
        val right = l.rightColumnRight - 10
        val top = l.topRowTop + 26
        val bottom = l.topRowBottom - 8
        val contentHeight = (bottom - top).coerceAtLeast(0)
        val rowHeight = 11
        // The `rows.size <= 1` check keeps the division by `rows.size - 1` off a zero divisor.
        var spacing = if (rows.size <= 1) 0 else maxOf(1, (contentHeight - rowHeight * rows.size) / (rows.size - 1))
        var blockHeight = rowHeight * rows.size + spacing * (rows.size - 1)
        if (blockHeight > contentHeight && rows.size > 1) {
            spacing = maxOf(0, (contentHeight - rowHeight * rows.size) / (rows.size - 1))
            blockHeight = rowHeight * rows.size + spacing * (rows.size - 1)
        }
        val startY = top + maxOf(0, (contentHeight - blockHeight) / 2)

        enableScissor(left, top, right, bottom)
        rows.indices.forEach { i ->
            val rowY = startY + i * (rowHeight + spacing)
            if (rowY + rowHeight > bottom) return@forEach
            gg.m_280509_(left, rowY, right, rowY + rowHeight, 0x331E2A3E)
            val compact = rows[i].value.replace(" / ", "/")
            val valueX = right - 6 - f_96547_.m_92895_(compact)
            MorpgGuiIcons.blit(gg, rows[i].icon, left + 2, rowY + 1, 9)
            val label = trimToWidth(rows[i].label, (valueX - 16 - left).coerceAtLeast(0), true)
            gg.m_280488_(f_96547_, label, left + 14, rowY + 1, rows[i].color)
            gg.m_280488_(f_96547_, compact, valueX, rowY + 1, 0xFFF2F4F9.toInt())
        }
        disableScissor()
    }

    /**
     * Each value prefers live figures from the client player (`f_96541_?.f_91074_`). When that is
     * null, the value is estimated from `MorpgPlayerData` and `MorpgWorldBalance`, and some values
     * fall back to zero or "--".
     */
    private fun combatRows(data: MorpgPlayerData): List<CombatRow> {
        val player = f_96541_?.f_91074_
        val balance = MorpgWorldBalance.get()

        // The hp_abs format is used only when the value from `m_6103_`, clamped at zero, exceeds
        // 0.05. Otherwise only current/max is shown.
        val hp = player?.let {
            val abs = it.m_6103_().coerceAtLeast(0.0f)
            val base = "${formatStat(it.m_21223_())}/${formatStat(it.m_21233_())}"
            if (abs > 0.05f) i18n("screen.dispersion.my_class.stat.hp_abs", base, formatStat(abs)) else base
        } ?: "--"
        // With a player, damage is the `Attributes.f_22281_` value plus the class's generic
        // outgoing bonus. Without one, it is effective strength times `balance.strDmg`.
        val damage = player?.let {
            val base = it.m_21133_(Attributes.f_22281_).toFloat()
            formatStat(base + MorpgClassCombat.genericOutgoingBonus(it, data))
        } ?: formatStat((data.effStr() * balance.strDmg).toFloat())
        // Regeneration always starts from effective endurance, floored at zero. The extra sources
        // in the block below are added only when a player exists.
        var regenPerSec = data.effEnd().coerceAtLeast(0.0) * balance.endRegenPerSec
        if (player != null) {
            regenPerSec += player.m_21233_() * HotbarDebuffs.regenFraction(player)
            regenPerSec += MorpgClassCombat.alchemistGoldRegen(player, data)
            // The undying bonus adds 1% of `m_21233_` per second. It applies only with the
            // undying_regen talent and only while `MorpgSoulSceptre` does not report the passive
            // as suppressed.
            if (data.classId.equals("undying", ignoreCase = true) &&
                MorpgClassFx.talent(data, "undying_regen") &&
                !MorpgSoulSceptre.isPassiveSuppressed(player)
            ) regenPerSec += player.m_21233_() * 0.01
        }
        val regen = formatStat(regenPerSec.toFloat())
        val effectResist = player?.let { MorpgClassRuntime.negativeEffectResistance(it).toDouble() } ?: 0.0
        // The offline magic resist is effective intelligence times `magicResistPerInt`, capped at
        // `magicResistCap`.
        val magicResist = player?.let { MorpgClassCombat.magicResist(it, data) }
            ?: (data.effInt().coerceAtLeast(0.0) * balance.magicResistPerInt).coerceAtMost(balance.magicResistCap)
        val physicalResist = player?.let { MorpgArmor.physicalResist(it) } ?: 0.0
        // For example, effective agility 200 gives 0.2. For the "assasin" class this becomes 0.32,
        // then any hotbar extra is added, and the total is clamped to 0–1.
        var critChance = data.effAgi().coerceAtLeast(0.0) * 0.001
        if (data.classId.equals("assasin", ignoreCase = true)) critChance *= 1.6
        critChance += player?.let { HotbarAbilities.extraCritChance(it) } ?: 0.0
        critChance = critChance.coerceIn(0.0, 1.0)
        // Duelists start from 1.95 instead of 1.50. For example, agility 20 on another class gives
        // 1.5 + 0.3 = 1.8.
        val critBase = if (data.classId.equals("duelist", ignoreCase = true)) 1.95 else 1.50
        var critMult = critBase + data.effAgi().coerceAtLeast(0.0) * 0.015
        if (data.classId.equals("assasin", ignoreCase = true) && MorpgClassFx.talent(data, "assasin_sting")) critMult *= 1.6
        if (data.classId.equals("duelist", ignoreCase = true) && MorpgClassFx.talent(data, "duelist_sharp")) critMult *= 1.25
        // The crit row shows the multiplier minus one, so 1.8 prints as "80%".
        val critBonus = critMult - 1.0
        // The offline estimate is 1 + effective intelligence × 0.0025. For example, intelligence
        // 40 gives 1.1, which the abilities row prints as "10%".
        val abilityMult = player?.let { MorpgCombatRules.abilityDamageMultiplier(it) }
            ?: (1.0 + data.effInt().coerceAtLeast(0.0) * 0.0025).toFloat()
        // Cooldown reduction is one minus the live multiplier. Offline it is intelligence × 0.001
        // capped at 0.20, so intelligence 300 still shows "20%".
        val cdReduce = player?.let { 1.0 - MorpgCombatRules.cooldownMultiplierFromInt(it) }
            ?: (data.effInt().coerceAtLeast(0.0) * 0.001).coerceAtMost(0.20)
        // Crit resist is 0.10 per piece counted by `MorpgArmor.ironPieces`, and 0 without a
        // player.
        val critResist = player?.let { MorpgArmor.ironPieces(it) * 0.10 } ?: 0.0

        val rows = mutableListOf(
            CombatRow(i18n("screen.dispersion.my_class.stat.hp"), hp, MorpgGuiIcons.Id.END, 0xFFC0E69E.toInt()),
            CombatRow(i18n("screen.dispersion.my_class.stat.damage"), damage, MorpgGuiIcons.Id.STR, 0xFFFFA0A0.toInt()),
            CombatRow(i18n("screen.dispersion.my_class.stat.regen"), i18n("screen.dispersion.my_class.stat.per_sec", regen), MorpgGuiIcons.Id.END, 0xFFC0E69E.toInt()),
            CombatRow(i18n("screen.dispersion.my_class.stat.effect_resist"), formatPct(effectResist), MorpgGuiIcons.Id.CLASS, 0xFFA7E39A.toInt()),
            CombatRow(i18n("screen.dispersion.my_class.stat.magic_resist"), formatPct(magicResist), MorpgGuiIcons.Id.INT, 0xFFD8B2FF.toInt()),
            CombatRow(i18n("screen.dispersion.my_class.stat.physical_resist"), formatPct(physicalResist), MorpgGuiIcons.Id.END, 0xFFC0E69E.toInt()),
            CombatRow(
                i18n("screen.dispersion.my_class.stat.crit"),
                i18n("screen.dispersion.my_class.stat.crit_value", formatPct(critChance), formatPct(critBonus)),
                MorpgGuiIcons.Id.AGI, 0xFF8FD1FF.toInt()
            ),
            CombatRow(i18n("screen.dispersion.my_class.stat.crit_resist"), formatPct(critResist), MorpgGuiIcons.Id.CLASS, 0xFFA7E39A.toInt()),
            CombatRow(
                i18n("screen.dispersion.my_class.stat.abilities"),
                i18n("screen.dispersion.my_class.stat.abilities_value", formatPct(abilityMult - 1.0), formatPct(cdReduce)),
                MorpgGuiIcons.Id.INT, 0xFFD8B2FF.toInt()
            )
        )
        // The block-reduction row is appended only when a player exists and the reduction is above
        // zero, which is what makes the row count vary.
        if (player != null) {
            val reduction = MorpgClassCombat.alchemistDiamondReduction(player, data)
            if (reduction > 0f) rows.add(
                CombatRow(i18n("screen.dispersion.my_class.stat.block_reduction"), formatPct(reduction.toDouble()), MorpgGuiIcons.Id.CLASS, 0xFFA7E39A.toInt())
            )
        }
        return rows
    }

    private fun drawCardShell(
        gg: GuiGraphics,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        title: String,
        iconId: MorpgGuiIcons.Id? = null
    ) {
        ClientTheme.drawCard(gg, f_96547_, left, top, right, bottom, title, iconId)
    }

    /**
     * The bar height is fixed at 6. Clamping `progress` is left to the caller.
     */
    private fun drawProgressBar(gg: GuiGraphics, x: Int, y: Int, width: Int, progress: Float) {
        ClientTheme.drawProgress(gg, x, y, width, 6, progress)
    }

    /**
     * Styling depends on three states, checked in order: something picked, unlocked by level, or
     * locked. Picked wins even if the player's level is below the unlock level.
     */
    private fun drawTalentRow(
        gg: GuiGraphics,
        tier: MorpgTalentTier,
        data: MorpgPlayerData?,
        x: Int,
        y: Int,
        width: Int,
        height: Int
    ) {
        // `unlocked` is the tier's `unlockLevel` after it passes through
        // `MorpgWorldBalance.talentUnlockLevel`. That mapped level is both the badge text and the
        // bar that `data.level` must reach.
        val picked = selectedInTier(tier, data)
        val unlocked = MorpgWorldBalance.talentUnlockLevel(tier.unlockLevel)
        val available = data != null && data.level >= unlocked
        val bg = when {
            picked > 0 -> 0x663E3418
            available -> 0x55313E58
            else -> 0x44282F3C
        }
        val border = when {
            picked > 0 -> 0xAAE3C676.toInt()
            available -> 0xAA85BDE8.toInt()
            else -> 0x66596A85
        }
        val titleColor = when {
            picked > 0 -> 0xFFFFE7A8.toInt()
            available -> 0xFFF2F4F9.toInt()
            else -> 0xFF97A4B9.toInt()
        }

        gg.m_280509_(x, y, x + width, y + height, bg)
        gg.m_280509_(x, y, x + width, y + 1, border)
        gg.m_280509_(x, y + height - 1, x + width, y + height, 0x33202A3D)

        // Left badge shows the tier's unlock level.
        val innerTop = y + 2
        // The badge fills the row's height minus 2 pixels top and bottom, but is never shorter
        // than 10.
        val badgeHeight = maxOf(10, y + height - 2 - innerTop)
        val badgeLeft = x + 6
        val badgeRight = badgeLeft + 30
        gg.m_280509_(badgeLeft, innerTop, badgeRight, innerTop + badgeHeight, 0x77334663)
        gg.m_280137_(
            f_96547_,
            unlocked.toString(),
            (badgeLeft + badgeRight) / 2,
            innerTop + ((badgeHeight - 9) / 2).coerceAtLeast(0),
            0xFFF0D08A.toInt()
        )

        val statusText = tierStatusText(tier, data, picked, available)
        val statusHorizontalPadding = 6
        // The status box fits its text plus 6 pixels of padding on each side. It is at least 54
        // wide and capped at max(54, width / 3). For example, a row 183 wide with text 80 wide
        // gets min(92, 61) = 61, and the text is trimmed to 49.
        val statusWidth = minOf(
            maxOf(54, f_96547_.m_92895_(statusText) + statusHorizontalPadding * 2),
            maxOf(54, width / 3)
        )
        val statusLeft = x + width - statusWidth - 6
        gg.m_280509_(statusLeft, innerTop, x + width - 6, innerTop + badgeHeight, 0x55303D56)
        val safeStatusText = trimToWidth(statusText, statusWidth - statusHorizontalPadding * 2, true)
        gg.m_280488_(
            f_96547_,
            safeStatusText,
            statusLeft + (statusWidth - f_96547_.m_92895_(safeStatusText)) / 2,
            innerTop + ((badgeHeight - 9) / 2).coerceAtLeast(0),
            if (picked > 0) 0xFFF0D08A.toInt() else 0xFF8FC6F0.toInt()
        )

        val summaryLeft = badgeRight + 6
        val summaryTop = y + ((height - 9) / 2).coerceAtLeast(0)
        // The summary fills the space between the badge and the status box. Its width is floored
        // at 8 pixels, so on a cramped row the text can overlap the status box.
        val summaryRight = (statusLeft - 6).coerceAtLeast(summaryLeft)
        val summary = trimToWidth(
            tierSummaryText(tier, data, picked),
            (summaryRight - summaryLeft).coerceAtLeast(8),
            true
        )
        gg.m_280488_(f_96547_, summary, summaryLeft, summaryTop, titleColor)
    }

    /**
     * Returns null when there is no data, when `classId` is null, or when
     * `MorpgClassRegistry.byId` gives null for it.
     */
    private fun currentClass(): MorpgClassDef? =
        currentData()?.classId?.let { MorpgClassRegistry.byId(it) }

    /**
     * The sign of `bonus` picks the suffix. For example, (12, 3) gives "12(+3)", (12, -2) gives
     * "12(-2)" and (12, 0) gives plain "12".
     */
    private fun withBonus(base: Int, bonus: Int): String =
        if (bonus == 0) base.toString() else if (bonus > 0) "$base(+$bonus)" else "$base($bonus)"

    /**
     * Divides experience by `requiredExp` only when `requiredExp` is positive. For example, 30 of
     * 120 gives 0.25, and a zero requirement gives 0.
     */
    private fun expProgress(data: MorpgPlayerData?): Float =
        data?.let {
            if (it.requiredExp > 0) (it.experience.toFloat() / it.requiredExp).coerceIn(0f, 1f) else 0f
        } ?: 0f

    /**
     * Missing data returns early before a missing class, so each case has its own message. A
     * missing class is checked only once data exists.
     */
    private fun abilitySummary(data: MorpgPlayerData?, cls: MorpgClassDef?): String {
        data ?: return i18n("screen.dispersion.common.waiting_for_data")
        cls ?: return i18n("screen.dispersion.common.no_class_ability")
        // Both timers come from `ClientState` in milliseconds and go through `sanitizeTimerMs`
        // before seconds are derived.
        val cdMs = ClientState.sanitizeTimerMs(ClientState.abilityCooldownMs)
        val activeMs = ClientState.sanitizeTimerMs(ClientState.abilityActiveMs)
        // Whole seconds are truncated but kept at 1 or more, so 2500 ms shows 2 and 400 ms shows 1
        // instead of 0.
        val cooldown = if (cdMs > 0L) {
            i18n("screen.dispersion.common.cooldown_short", maxOf(1L, cdMs / 1000L))
        } else {
            i18n("screen.dispersion.common.ready")
        }
        // The butcher's ability is a toggle, so it shows on/off instead of seconds.
        val active = if (cls.id.equals("butcher", ignoreCase = true)) {
            // For butcher, any positive active time means on. Other classes show the remaining
            // seconds, with the same one-second floor.
            if (activeMs > 0L) i18n("screen.dispersion.common.active_on") else i18n("screen.dispersion.common.active_off")
        } else {
            if (activeMs > 0L) {
                i18n("screen.dispersion.common.active_seconds", maxOf(1L, activeMs / 1000L))
            } else {
                i18n("screen.dispersion.common.active_none")
            }
        }
        return i18n(
            "screen.dispersion.common.ability_line",
            MorpgAbilityBinding.describeCurrent(),
            cooldown,
            active
        )
    }

    /**
     * Builds a fresh `Layout` from `f_96543_` and `f_96544_`. For example, 480×300 gives a
     * 440-wide panel at x 20, a 56-high header ending at 80, a top row from 88 to 167, a bottom
     * row from 175 to 246, columns 203 wide, and action buttons 104 wide at y 272.
     */
    private fun layout(): Layout {
        val l = Layout()
        l.panelWidth = minOf(440, f_96543_ - 24)
        l.panelLeft = f_96543_ / 2 - l.panelWidth / 2
        l.panelRight = l.panelLeft + l.panelWidth
        l.panelTop = 12
        l.panelBottom = f_96544_ - 42
        l.innerLeft = l.panelLeft + 12
        l.innerRight = l.panelRight - 12
        l.innerTop = l.panelTop + 12
        l.innerBottom = l.panelBottom - 12

        val innerH = l.innerBottom - l.innerTop
        // The header height is a quarter of the inner height, but kept between 56 and 94. For
        // example, 222 inner pixels give 55, which is raised to 56.
        val headerH = minOf(94, maxOf(56, innerH / 4))
        l.headerTop = l.innerTop
        l.headerBottom = l.headerTop + headerH

        val gap = 8
        val bodyTop = l.headerBottom + gap
        val bodyBottom = l.innerBottom
        val bodyH = bodyBottom - bodyTop
        // The top row starts at half of the body, between 56 and 118. For example, a body of 158
        // gives 79.
        var topRowH = maxOf(56, minOf(118, (bodyH * 0.50f).toInt()))
        // If less than 48 would remain for the bottom row, the top row shrinks to leave 48, but
        // not below 48 itself.
        if ((bodyH - topRowH - gap) < 48) topRowH = maxOf(48, bodyH - gap - 48)
        // Finally caps the top row at the body minus the gap, with 48 as the floor of that cap.
        topRowH = minOf(topRowH, maxOf(48, bodyH - gap))
        l.topRowTop = bodyTop
        l.topRowBottom = l.topRowTop + topRowH
        l.bottomRowTop = l.topRowBottom + gap
        l.bottomRowBottom = bodyBottom
        // On short screens squeeze the top row so the bottom row keeps some height.
        if (l.bottomRowTop > l.bottomRowBottom - 36) {
            // The top row keeps at least 48 pixels, and the bottom row is moved to start no lower
            // than 36 above `innerBottom`.
            l.topRowBottom = maxOf(l.topRowTop + 48, l.innerBottom - 44)
            l.bottomRowTop = minOf(l.topRowBottom + 6, l.innerBottom - 36)
            l.bottomRowBottom = l.innerBottom
        }

        val columnGap = 10
        // Two equal columns with a 10-pixel gap. Integer division can leave the right column a
        // pixel wider, because it runs to `innerRight`.
        l.columnWidth = (l.innerRight - l.innerLeft - columnGap) / 2
        l.leftColumnLeft = l.innerLeft
        l.leftColumnRight = l.leftColumnLeft + l.columnWidth
        l.rightColumnLeft = l.leftColumnRight + columnGap
        l.rightColumnRight = l.innerRight

        // Four buttons share the panel width less 24, and the row is centred on the screen using
        // the same 18 pixels of gaps that `m_7856_` steps by.
        l.actionButtonWidth = (l.panelWidth - 24) / 4
        val totalButtonsWidth = l.actionButtonWidth * 4 + 18
        l.actionButtonsLeft = f_96543_ / 2 - totalButtonsWidth / 2
        l.actionButtonsY = f_96544_ - 28
        l.detailButtonWidth = minOf(132, l.innerRight - l.innerLeft)
        l.detailButtonLeft = f_96543_ / 2 - l.detailButtonWidth / 2
        // Places the detail button 21 pixels above the header's bottom, below the ability line
        // drawn at `headerTop + 61` when the header has its minimum height of 56 or more.
        l.detailButtonY = l.headerBottom - 21
        return l
    }

    /**
     * Counts every option across all tiers, using the same `talentsOf` list as the per-tier status
     * text.
     */
    private fun totalTalentCount(cls: MorpgClassDef): Int = cls.tiers.sumOf { talentsOf(it).size }

    private fun selectedTalentCount(cls: MorpgClassDef, data: MorpgPlayerData?): Int =
        cls.tiers.sumOf { selectedInTier(it, data) }

    /**
     * Delegates to `selectedTalentCountInTier`, so the card total and each row's status agree on
     * what counts as picked.
     */
    private fun selectedInTier(tier: MorpgTalentTier, data: MorpgPlayerData?): Int =
        selectedTalentCountInTier(tier, data)

    /**
     * Lists only the picked talents, matched against `data.talents()` with `MorpgClassFx.matches`.
     * If the count was positive but no names match, it falls back to listing every option.
     */
    private fun tierSummaryText(tier: MorpgTalentTier, data: MorpgPlayerData?, selectedCount: Int): String {
        if (selectedCount > 0 && data != null) {
            val selectedNames = talentsOf(tier)
                .filter { selected -> MorpgClassFx.matches(data.talents(), selected.id) }
                .map { selected -> i18n(selected.nameKey) }
            if (selectedNames.isNotEmpty()) {
                return i18n("screen.dispersion.my_class.selected_talents", selectedNames.joinToString(", "))
            }
        }
        // With nothing picked, shows all options joined with " / ", for example "A / B".
        return talentsOf(tier).joinToString(" / ") { option -> i18n(option.nameKey) }
    }

    /**
     * Cases are checked in priority order: the picked count, missing data, then level gates.
     */
    private fun tierStatusText(tier: MorpgTalentTier, data: MorpgPlayerData?, selectedCount: Int, available: Boolean): String {
        if (selectedCount > 0) {
            return "${selectedCount}/${talentsOf(tier).size}"
        }
        data ?: return "--"
        val unlocked = MorpgWorldBalance.talentUnlockLevel(tier.unlockLevel)
        val catchUp = MorpgWorldBalance.talentUnlockLevel(tier.catchUpLevel)
        val multiPick = talentsOf(tier).size > 1
        // For a tier with two or more options, mapped unlock level 10 and catch-up level 20: level
        // 5 shows "10/20", and level 15 shows the second_pick text with 20. A single-option tier
        // below its level shows the level text instead.
        return when {
            multiPick && data.level < unlocked -> "$unlocked/$catchUp"
            multiPick && data.level < catchUp -> i18n("screen.dispersion.my_class.second_pick", catchUp)
            available -> i18n("screen.dispersion.common.available")
            else -> i18n("screen.dispersion.common.level", unlocked)
        }
    }

    /**
     * A plain mutable holder filled only by `layout()`. All fields stay 0 until that method sets
     * them, and each call creates a new instance instead of reusing one.
     */
    private class Layout {
        var panelWidth = 0
        var panelLeft = 0
        var panelRight = 0
        var panelTop = 0
        var panelBottom = 0
        var innerLeft = 0
        var innerRight = 0
        var innerTop = 0
        var innerBottom = 0
        var headerTop = 0
        var headerBottom = 0
        var topRowTop = 0
        var topRowBottom = 0
        var bottomRowTop = 0
        var bottomRowBottom = 0
        var columnWidth = 0
        var leftColumnLeft = 0
        var leftColumnRight = 0
        var rightColumnLeft = 0
        var rightColumnRight = 0
        var actionButtonsLeft = 0
        var actionButtonsY = 0
        var actionButtonWidth = 0
        var detailButtonLeft = 0
        var detailButtonY = 0
        var detailButtonWidth = 0
    }
}
