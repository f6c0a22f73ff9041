/*
 * Lets the player restyle the HUD: palette presets on the left, and on the right a tray toggle,
 * tray style buttons and a grid of accent color swatches. Every button writes straight into
 * ClientHudSettings, and the screen itself keeps no choice of its own. init computes the Y
 * positions of the accent label and the preview and stores them in fields that render reads, so
 * render relies on init having run. render draws the shell, the headings and a preview of three
 * item trays with mod items, then the widgets.
 */
package ru.renvovia.mmorpg.client.screens

import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.gui.components.Button
import net.minecraft.client.gui.screens.Screen
import net.minecraft.network.chat.Component
import net.minecraft.world.item.ItemStack
import ru.renvovia.mmorpg.client.data.ClientHudSettings
import ru.renvovia.mmorpg.client.ui.ClientTheme
import ru.renvovia.mmorpg.core.registry.ModItems

class AppearanceScreen(parent: Screen?) : MorpgScreenBase(parent, Component.translatable("screen.dispersion.appearance.title")) {
    /**
     * Layout positions filled in by init and read by render.
     */
    private var accentLabelY = 0
    private var swatchTop = 0
    private var previewY = 0

    override fun init() {
        // init is also called directly by the tray toggle, so old widgets must be cleared to avoid
        // duplicates.
        clearWidgets()
        val left = width / 2 - 150
        var y = 48
        for (palette in ClientTheme.Palette.entries) {
            // Each preset is 18 px high with a 2 px gap, stepping y by 20.
            addRenderableWidget(MorpgUiButton(left, y, 96, 18, Component.translatable("screen.dispersion.appearance.preset.${palette.id}")) {
                // Passes 0 as the accent argument, whereas the swatches pass their own color.
                ClientHudSettings.setTheme(palette.id, 0)
            })
            y += 20
        }
        y = 48
        val right = width / 2 + 10
        // The label is a translation key chosen at build time, so the toggle re-runs init to show
        // the new state.
        addRenderableWidget(MorpgUiButton(right, y, 140, 18, Component.translatable(trayLabel())) {
            ClientHudSettings.setInventoryTrays(!ClientHudSettings.inventoryTrays)
            init()
        })
        y += 22
        for (style in ClientTheme.TrayStyle.entries) {
            addRenderableWidget(MorpgUiButton(right, y, 140, 18, Component.translatable("screen.dispersion.appearance.tray.${style.id}")) {
                ClientHudSettings.setTrayStyle(style.id)
            })
            y += 20
        }
        y += 10
        accentLabelY = y
        swatchTop = y + 12
        // Сетка цветов: 4 колонки, автоматический перенос на вторую строку.
        val swatches = intArrayOf(-3562969, -3916997, -9516826, -6001409, -9714582, -1531808, -989488, -11891457)
        for (i in swatches.indices) {
            // Index 5 falls in column 1, row 1: sx = right + 34, sy = swatchTop + 22.
            val sx = right + (i % 4) * 34
            val sy = swatchTop + (i / 4) * 22
            addRenderableWidget(SwatchButton(sx, sy, 30, 18, swatches[i]))
        }
        // Превью размещается под сеткой свотчей; если не помещается над
        // нижним краем, придвигается ближе к сетке.
        val swatchBottom = swatchTop + 44
        // The min can never exceed swatchBottom + 14, so the result is always swatchBottom + 14.
        previewY = maxOf(swatchBottom + 14, minOf(height - 78, swatchBottom + 14))
        // With swatchBottom 200 and height 240, previewY 214 gives 254 > 200, so it moves up to
        // 210.
        if (previewY + 40 > height - 40) previewY = swatchBottom + 10
        addBackButton(width / 2 - 48, height - 28) { onClose() }
    }

    override fun render(graphics: GuiGraphics, mouseX: Int, mouseY: Int, partialTick: Float) {
        renderBackground(graphics)
        drawHeader(graphics, title, 0, 10, width)
        ClientTheme.drawShell(graphics, width / 2 - 160, 36, width / 2 + 160, height - 40)
        ClientTheme.drawFill(graphics, width / 2 - 36, height / 2 - 28, 72, 0.14f)
        graphics.drawString(font, i18n("screen.dispersion.appearance.presets"), width / 2 - 148, 38, ClientTheme.title)
        graphics.drawString(font, i18n("screen.dispersion.appearance.trays"), width / 2 + 12, 38, ClientTheme.title)
        graphics.drawString(font, i18n("screen.dispersion.appearance.accent"), width / 2 + 12, accentLabelY, ClientTheme.title)
        val previewX = width / 2 - 148
        // The preview is skipped entirely if its 36 px would reach within 36 px of the bottom.
        if (previewY + 36 < height - 36) {
            ClientTheme.drawItemTray(graphics, previewX, previewY, 20)
            ClientTheme.drawItemTray(graphics, previewX + 26, previewY, 20)
            ClientTheme.drawItemTray(graphics, previewX + 52, previewY, 20)
            graphics.renderItem(ItemStack(ModItems.TUTORIAL_BOOK.get()), previewX + 2, previewY + 2)
            graphics.renderItem(ItemStack(ModItems.RETRAIN_TOME.get()), previewX + 28, previewY + 2)
            graphics.renderItem(ItemStack(ModItems.SOUL_SCEPTRE.get()), previewX + 54, previewY + 2)
            ClientTheme.drawHint(graphics, previewX, previewY + 24)
            graphics.drawString(font, i18n("screen.dispersion.appearance.hint"), previewX + 14, previewY + 25, ClientTheme.title)
        }
        super.render(graphics, mouseX, mouseY, partialTick)
    }

    override fun onClose() {
        minecraft?.setScreen(parent)
    }

    /**
     * Returns a translation key, not the displayed text.
     */
    private fun trayLabel(): String {
        return if (ClientHudSettings.inventoryTrays) "screen.dispersion.appearance.trays_on" else "screen.dispersion.appearance.trays_off"
    }

    /**
     * Кнопка-свотч для акцентного цвета. Рамка подсвечивается при наведении
     * или фокусе, а также у выбранного акцента.
     */
    private inner class SwatchButton(
        x: Int,
        y: Int,
        width: Int,
        height: Int,
        private val color: Int
    ) : Button(x, y, width, height, net.minecraft.network.chat.Component.empty(), {
        /**
         * Keeps the current theme id and sets only the accent to this swatch's color.
         */
        ClientHudSettings.setTheme(ClientHudSettings.themeId, color)
    }, Button.DEFAULT_NARRATION) {
        override fun renderWidget(graphics: GuiGraphics, mouseX: Int, mouseY: Int, partialTick: Float) {
            // Заливка.
            graphics.fill(x, y, x + width, y + height, color)
            // Рамка: цвет заголовка темы при наведении или у выбранного акцента,
            // тёмная иначе.
            val hover = isHoveredOrFocused
            // A swatch counts as selected only when the accent override equals its exact color
            // value.
            val active = ClientHudSettings.accentOverride == color
            val border = if (hover || active) ClientTheme.title else -14671840
            // Four 1 px strips drawn over the fill form the top, bottom, left and right edges.
            graphics.fill(x, y, x + width, y + 1, border)
            graphics.fill(x, y + height - 1, x + width, y + height, border)
            graphics.fill(x, y, x + 1, y + height, border)
            graphics.fill(x + width - 1, y, x + width, y + height, border)
        }
    }
}
