/*
 * Lets the player choose a sceptre variant, "veil" or "power", sends the chosen string to the
 * server and returns to the parent screen. init wraps the two descriptions to the panel width,
 * sizes and centres the panel, and puts a button under each description. render then draws the
 * same text at offsets that must match init's layout. The wrapped lines and panel geometry are
 * filled by init and read by render, so render depends on init having run first.
 */
package ru.renvovia.mmorpg.client.screens

import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.gui.screens.Screen
import net.minecraft.network.chat.Component
import net.minecraft.util.FormattedCharSequence
import ru.renvovia.mmorpg.client.ui.ClientTheme
import ru.renvovia.mmorpg.core.network.MageSceptreSelectPayload
import ru.renvovia.mmorpg.core.network.MorpgNetworking

class MageSceptreSelectScreen(parent: Screen?) :
    MorpgScreenBase(parent, Component.translatable("screen.dispersion.mage_sceptre.title")) {

    private var panelLeft = 0
    private var panelTop = 0
    private var panelWidth = 360
    private var panelHeight = 178
    private var veilLines: List<FormattedCharSequence> = emptyList()
    private var powerLines: List<FormattedCharSequence> = emptyList()

    override fun init() {
        // Each run starts from an empty widget list, so re-running init does not duplicate
        // buttons.
        clearWidgets()
        // Panel width is the screen width minus 24, kept within 220..360: width 300 gives 276, and
        // width 200 still gives 220.
        panelWidth = minOf(360, maxOf(220, width - 24))
        val contentLeft = 16
        val contentWidth = panelWidth - contentLeft * 2
        veilLines = font.split(Component.translatable("screen.dispersion.mage_sceptre.veil_desc"), contentWidth)
        powerLines = font.split(Component.translatable("screen.dispersion.mage_sceptre.power_desc"), contentWidth)
        // The sum is the header (42), veil text, gap, button, gap, power text, gap, button, gap,
        // cancel button and a 16px margin; 3 veil lines (31px) and 2 power lines (20px) give 207.
        panelHeight = 42 + textHeight(veilLines) + 8 + 22 + 8 + textHeight(powerLines) + 8 + 22 + 8 + 22 + 16
        // Height is capped at the screen height minus 16, but never drops below 140.
        panelHeight = minOf(panelHeight, maxOf(140, height - 16))

        panelLeft = (width - panelWidth) / 2
        panelTop = maxOf(8, (height - panelHeight) / 2)
        val x = panelLeft + contentLeft
        var y = panelTop + 42
        // The veil button sits 8px below the veil text.
        y += textHeight(veilLines) + 8
        addRenderableWidget(
            MorpgUiButton(
                x,
                y,
                contentWidth,
                22,
                Component.translatable("screen.dispersion.mage_sceptre.choose_veil"),
                true,
            ) {
                choose("veil")
            },
        )
        // The 30 covers the veil button (22) plus its gap (8); the power text and another 8px gap
        // follow.
        y += 30 + textHeight(powerLines) + 8
        addRenderableWidget(
            MorpgUiButton(
                x,
                y,
                contentWidth,
                22,
                Component.translatable("screen.dispersion.mage_sceptre.choose_power"),
                true,
            ) {
                choose("power")
            },
        )
        y += 30
        // Cancel is pulled up to 30px above the panel bottom when the height cap leaves less room
        // than the full layout needs.
        addRenderableWidget(
            MorpgUiButton(
                x,
                minOf(y, panelTop + panelHeight - 30),
                contentWidth,
                22,
                Component.translatable("screen.dispersion.common.cancel"),
            ) {
                onClose()
            },
        )
    }

    override fun render(gg: GuiGraphics, mouseX: Int, mouseY: Int, partial: Float) {
        renderBackground(gg)
        val panelBottom = panelTop + panelHeight
        ClientTheme.drawShell(gg, panelLeft, panelTop, panelLeft + panelWidth, panelBottom)
        ClientTheme.drawCrest(gg, panelLeft + panelWidth - 48, panelTop + 8, 28, 0.3f)
        gg.drawCenteredString(font, title.string, width / 2, panelTop + 14, ClientTheme.title)
        var y = panelTop + 42
        drawLines(gg, veilLines, panelLeft + 16, y)
        // These steps repeat init's offsets so the power text lands between the two buttons, and
        // both places must change together.
        y += textHeight(veilLines) + 8 + 22 + 8
        drawLines(gg, powerLines, panelLeft + 16, y)
        // Buttons are drawn after the panel and text, so they render on top.
        super.render(gg, mouseX, mouseY, partial)
    }

    override fun onClose() {
        minecraft?.setScreen(parent)
    }

    /**
     * Choosing changes no local state; the variant string goes straight to the server and the
     * screen closes.
     */
    private fun choose(variant: String) {
        MorpgNetworking.toServer(MageSceptreSelectPayload(variant))
        onClose()
    }

    /**
     * Each line takes 9px, plus 2px between lines, so 3 lines give 31 and an empty list gives 0.
     */
    private fun textHeight(lines: List<FormattedCharSequence>): Int =
        if (lines.isEmpty()) 0 else lines.size * 9 + (lines.size - 1) * 2

    private fun drawLines(gg: GuiGraphics, lines: List<FormattedCharSequence>, x: Int, yStart: Int) {
        var y = yStart
        for (line in lines) {
            gg.drawString(font, line, x, y, 0xFFFFFFFF.toInt(), false)
            // A step of 11 equals line height plus gap, matching textHeight.
            y += 11
        }
    }
}
