/*
 * Shows the sceptre text for one class in the same panel geometry as ClassDescriptionScreen: the
 * class icon and title, one clipped text card, a hint line and a back button. init and render each
 * recompute the panel from the screen size with identical formulas, and these must stay in step or
 * the back button drifts off the panel's bottom strip. The text key uses classId directly, so an
 * unregistered class still looks up its own sceptre text; only the title falls back to a default
 * name.
 */
package ru.renvovia.mmorpg.client.screens

import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.gui.screens.Screen
import net.minecraft.network.chat.Component

import ru.renvovia.mmorpg.client.MorpgGuiIcons
import ru.renvovia.mmorpg.client.ui.ClientTheme
import ru.renvovia.mmorpg.core.classes.MorpgClassRegistry

class ClassSceptreDescriptionScreen(parent: Screen?, private val classId: String) : MorpgScreenBase(parent, Component.translatable("screen.dispersion.sceptre.title")) {
    override fun init() {
        val panelHeight = minOf(330, height - 16)
        val top = maxOf(8, height / 2 - panelHeight / 2)
        val bottom = top + panelHeight
        // Placed 26 px above the panel bottom, centred on the screen.
        addRenderableWidget(MorpgUiButton(width / 2 - 48, bottom - 26, 96, 20, Component.translatable("screen.dispersion.common.back")) { minecraft?.setScreen(parent) })
    }

    override fun render(gg: GuiGraphics, mouseX: Int, mouseY: Int, partial: Float) {
        val panelWidth = minOf(560, width - 24)
        val panelHeight = minOf(330, height - 16)
        val left = width / 2 - panelWidth / 2
        val top = maxOf(8, height / 2 - panelHeight / 2)
        val right = left + panelWidth
        val bottom = top + panelHeight
        ClientTheme.drawShell(gg, left, top, right, bottom)
        val def = MorpgClassRegistry.byId(classId)
        val className = if (def == null) { i18n("screen.dispersion.sceptre.default_class") } else { i18n(def.nameKey) }
        MorpgGuiIcons.blitClass(gg, classId, left + 14, top + 8, 18)
        // The 52 px is the 38 px title offset plus the 14 px right margin.
        gg.drawString(font, trimToWidth(i18n("screen.dispersion.sceptre.class_title", className), panelWidth - 52, true), left + 38, top + 12, 0xFFFFE7A8.toInt())
        val cardLeft = left + 14
        val cardTop = top + 36
        val cardRight = right - 14
        val cardBottom = bottom - 32
        ClientTheme.drawCard(gg, font, cardLeft, cardTop, cardRight, cardBottom, i18n("screen.dispersion.sceptre.effect"))
        val text = i18n("screen.dispersion.sceptre.$classId")
        // Clips the wrapped text to the card body so long text cannot overlap the hint or the
        // button.
        enableScissor(cardLeft + 2, cardTop + 20, cardRight - 2, cardBottom - 2)
        drawWrappedText(gg, text, cardLeft + 12, cardTop + 30, maxOf(10, cardRight - cardLeft - 24), 18)
        disableScissor()
        // The hint icon sits 12 px in and its text 14 px further right, 1 px lower, on one line
        // near the card bottom.
        ClientTheme.drawHint(gg, cardLeft + 12, cardBottom - 18)
        gg.drawString(font, i18n("screen.dispersion.sceptre.hint"), cardLeft + 26, cardBottom - 17, 0xFF97A4B9.toInt())
        super.render(gg, mouseX, mouseY, partial)
    }

    /**
     * Escape returns to the parent screen.
     */
    override fun onClose() {
        minecraft?.setScreen(parent)
    }
}
