/*
 * Base class for the mod's screens that supplies shared drawing and text helpers: panels,
 * tooltips, centred headers, width-trimmed and word-wrapped strings, single-pixel lines, scissor
 * regions, translation lookup and the current player's MorpgPlayerData. Subclasses call these from
 * their own rendering. wrapText feeds drawWrappedText, and both rely on trimToWidth. Every
 * enableScissor needs a matching disableScissor once the clipped drawing is done.
 */
package ru.renvovia.mmorpg.client.screens

import com.mojang.blaze3d.systems.RenderSystem
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.gui.screens.Screen
import net.minecraft.client.resources.language.I18n
import net.minecraft.locale.Language
import net.minecraft.network.chat.Component
import net.minecraft.world.item.ItemStack
import ru.renvovia.mmorpg.client.ui.ClientTheme
import ru.renvovia.mmorpg.core.data.MorpgCapabilities
import ru.renvovia.mmorpg.core.data.MorpgPlayerData

abstract class MorpgScreenBase(
    protected val parent: Screen?,
    title: Component,
) : Screen(title) {
    override fun m_7043_(): Boolean = false
    protected fun drawPanel(
        gg: GuiGraphics,
        x0: Int,
        y0: Int,
        x1: Int,
        y1: Int,
        frameColor: Int = 0xFF274433.toInt(),
        bgColor: Int = 0xC0141619.toInt(),
    ) {
        ClientTheme.drawPanel(gg, x0, y0, x1, y1)
    }

    protected fun renderItemTooltip(
        gg: GuiGraphics,
        item: ItemStack,
        mouseX: Int,
        mouseY: Int,
    ) {
        gg.m_280153_(f_96547_, item, mouseX, mouseY)
    }

    protected fun drawCenteredText(
        gg: GuiGraphics,
        text: Component,
        x: Int,
        y: Int,
        color: Int = 0xFFFFFF,
    ) {
        gg.m_280653_(f_96547_, text, x, y, color)
    }

    protected fun trimToWidth(text: String, maxWidth: Int): String =
        trimToWidth(text, maxWidth, false)

    /**
     * Returns an empty string for null or empty text or a non-positive width. Returns the text
     * unchanged when its width from f_96547_.m_92895_ already fits, and otherwise a cut made by
     * m_92834_. With ellipsis on, the cut leaves room for "...": for example, maxWidth 50 and a
     * suffix 9 wide leave 41 for the head.
     */
    protected fun trimToWidth(text: String?, maxWidth: Int, ellipsis: Boolean): String {
        if (text.isNullOrEmpty() || maxWidth <= 0) return ""
        if (f_96547_.m_92895_(text) <= maxWidth) return text
        if (!ellipsis) return f_96547_.m_92834_(text, maxWidth)
        val suffix = "..."
        val suffixWidth = f_96547_.m_92895_(suffix)
        // When "..." alone would fill the whole budget, a plain cut without the suffix is
        // returned.
        if (suffixWidth >= maxWidth) return f_96547_.m_92834_(text, maxWidth)
        val head = f_96547_.m_92834_(text, maxWidth - suffixWidth)
        return head + suffix
    }

    /**
     * With no args the key is looked up directly. With args it is formatted through I18n, and any
     * exception drops the args and returns the bare lookup.
     */
    protected fun i18n(key: String, vararg args: Any): String {
        return if (args.isEmpty()) {
            Language.m_128107_().m_6834_(key)
        } else {
            try {
                I18n.m_118938_(key, *args)
            } catch (e: Exception) {
                Language.m_128107_().m_6834_(key)
            }
        }
    }

    /** The same lookup with the key as receiver: "key".i18n(args). */
    @JvmName("i18nOf")
    protected fun String.i18n(vararg args: Any): String = this@MorpgScreenBase.i18n(this, *args)

    /**
     * Returns null when f_96541_ or its f_91074_ is absent, so callers must handle a missing
     * player.
     */
    protected fun currentData(): MorpgPlayerData? {
        val mc = f_96541_ ?: return null
        val player = mc.f_91074_ ?: return null
        return MorpgCapabilities.get(player)
    }

    /**
     * Включить GL scissor в GUI-координатах (как x0,y0,x1,y1 из drawPanel).
     * Вызывает RenderSystem напрямую.
     */
    protected fun enableScissor(left: Int, top: Int, right: Int, bottom: Int) {
        // Does nothing when f_96541_ is null. Otherwise it scales GUI units to pixels and flips y,
        // because the GL scissor box is anchored bottom-left: scale 2 with left 10, top 20, right
        // 110 and bottom 70 gives x 20, width 200, height 100, and y equal to m_85442_() minus
        // 140.
        val mc = f_96541_ ?: return
        val scale = mc.m_91268_().m_85449_()
        val x = (left * scale).toInt()
        val y = (mc.m_91268_().m_85442_() - bottom * scale).toInt()
        val w = ((right - left) * scale).toInt()
        val h = ((bottom - top) * scale).toInt()
        RenderSystem.enableScissor(x, y, w, h)
    }

    protected fun disableScissor() {
        // Must follow each enableScissor, or clipping stays on for later drawing.
        RenderSystem.disableScissor()
    }

    /** Bresenham одним пикселем. */
    protected fun drawPixelLine(
        gg: GuiGraphics,
        x0: Int, y0: Int, x1: Int, y1: Int,
        color: Int,
    ) {
        // The integer error term decides whether each step moves x, y or both, and both ends are
        // drawn: (0,0) to (3,1) plots (0,0), (1,0), (2,1) and (3,1).
        val dx = Math.abs(x1 - x0)
        val dy = Math.abs(y1 - y0)
        val sx = if (x0 < x1) 1 else -1
        val sy = if (y0 < y1) 1 else -1
        var x = x0
        var y = y0
        var err = dx - dy
        while (true) {
            gg.m_280509_(x, y, x + 1, y + 1, color)
            if (x == x1 && y == y1) break
            val e2 = err * 2
            if (e2 > -dy) { err -= dy; x += sx }
            if (e2 < dx) { err += dx; y += sy }
        }
    }

    /** Разбить текст по ширине (по словам) — возвращает строки. */
    protected fun wrapText(text: String?, width: Int, maxLines: Int): List<String> {
        // maxLines 0 yields nothing, while a negative maxLines never equals the line count, so the
        // output is then unlimited.
        if (text.isNullOrBlank() || width <= 0 || maxLines == 0) return emptyList()
        val lines = ArrayList<String>()
        // Carriage returns become breaks, so CRLF text yields empty paragraphs, which are skipped
        // like any blank one; blank lines never reach the output.
        val paragraphs = text.replace('\r', '\n').split('\n')
        for (paragraph in paragraphs) {
            if (paragraph.isBlank()) continue
            val words = paragraph.trim().split(Regex("\\s+"))
            val line = StringBuilder()
            for (word in words) {
                // Greedy packing: the word joins the current line while the joined string still
                // fits the width.
                val candidate = if (line.isEmpty()) word else "$line $word"
                if (f_96547_.m_92895_(candidate) <= width) {
                    line.setLength(0)
                    line.append(candidate)
                    continue
                }
                // The full line is emitted, and the word that did not fit starts the next one;
                // output stops as soon as maxLines lines exist.
                if (line.isNotEmpty()) {
                    lines += line.toString()
                    if (lines.size == maxLines) return lines
                    line.setLength(0)
                    line.append(word)
                } else {
                    line.append(word)
                }
                // A single word wider than the width is cut with an ellipsis onto its own line,
                // and the next word starts a fresh line.
                if (f_96547_.m_92895_(line.toString()) > width) {
                    val chopped = trimToWidth(line.toString(), width, true)
                    lines += chopped
                    line.setLength(0)
                    if (lines.size == maxLines) return lines
                }
            }
            if (line.isNotEmpty()) {
                lines += line.toString()
                if (lines.size == maxLines) return lines
            }
        }
        return lines
    }

    /** Нарисовать текст с переносом по ширине. Возвращает следующий y. */
    protected fun drawWrappedText(
        gg: GuiGraphics,
        text: String?,
        x: Int,
        y: Int,
        width: Int,
        maxLines: Int,
        color: Int = 0xFFC7D0DE.toInt(),
        ellipsis: Boolean = false,
        shadow: Boolean = true,
    ): Int {
        var yy = y
        // A non-positive maxLines is capped at 64 lines.
        val rawLines = wrapText(text, width, if (maxLines > 0) maxLines else 64)
        val finalLines = rawLines.toMutableList()
        if (ellipsis && finalLines.isNotEmpty()) {
            // Rewrapping with a cap of 256 shows whether text was cut off; only then is the last
            // shown line passed through trimToWidth with ellipsis on.
            val full = wrapText(text, width, 256)
            if (full.size > finalLines.size) {
                val lastIndex = finalLines.size - 1
                finalLines[lastIndex] = trimToWidth(finalLines[lastIndex], width, true)
            }
        }
        for (line in finalLines) {
            gg.m_280056_(f_96547_, line, x, yy, color, shadow)
            // Lines are a fixed 10 pixels apart; the returned y lies below the last line, or
            // equals y when nothing was drawn.
            yy += 10
        }
        return yy
    }

    protected fun drawHeader(gg: GuiGraphics, title: Component, x0: Int, y: Int, x1: Int) {
        val cx = (x0 + x1) / 2
        drawCenteredText(gg, title, cx, y, ClientTheme.title)
    }

    protected fun addBackButton(x: Int, y: Int, onClose: () -> Unit) {
        // Registers a 96 by 20 MorpgUiButton, labelled with the "gui.back" translation key, that
        // runs onClose when pressed.
        m_142416_(
            MorpgUiButton(
                x,
                y,
                96,
                20,
                Component.m_237115_("gui.back"),
                onPress = { onClose() },
            ),
        )
    }
}
