/*
 * The class picker: a grid with one button per class the client knows from MorpgClassRegistry,
 * sorted by id, the player's current class drawn as primary. Picking a class opens its
 * ClassDescriptionScreen, whose take button sends ClassApplyPayload. refresh rebuilds the grid
 * from the client's current state.
 */
package ru.renvovia.mmorpg.client.screens

import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.gui.screens.Screen
import net.minecraft.network.chat.Component

import ru.renvovia.mmorpg.core.classes.MorpgClassRegistry

class ClassScreen(parent: Screen?) : MorpgScreenBase(parent, Component.translatable("screen.dispersion.classes.title")) {

    fun refresh() {
        rebuildWidgets()
    }

    override fun init() {
        val defs = MorpgClassRegistry.all().sortedBy { it.id }
        val current = currentData()?.classId ?: ""
        val rows = (defs.size + COLS - 1) / COLS
        val left = width / 2 - (COLS * BTN_W + (COLS - 1) * GAP) / 2
        val top = maxOf(28, height / 2 - rows * (BTN_H + GAP) / 2)
        defs.forEachIndexed { i, def ->
            val x = left + (i % COLS) * (BTN_W + GAP)
            val y = top + (i / COLS) * (BTN_H + GAP)
            addRenderableWidget(MorpgUiButton(x, y, BTN_W, BTN_H, Component.translatable(def.nameKey), def.id.equals(current, ignoreCase = true)) {
                minecraft?.setScreen(ClassDescriptionScreen(this, def.id))
            })
        }
        addRenderableWidget(MorpgUiButton(width / 2 - 48, top + rows * (BTN_H + GAP) + 6, 96, 20, Component.translatable("screen.dispersion.common.back")) {
            onClose()
        })
    }

    override fun render(gg: GuiGraphics, mouseX: Int, mouseY: Int, partial: Float) {
        renderBackground(gg)
        drawHeader(gg, title, 0, 10, width)
        super.render(gg, mouseX, mouseY, partial)
    }

    override fun onClose() {
        minecraft?.setScreen(parent)
    }

    private companion object {
        const val COLS = 3
        const val BTN_W = 120
        const val BTN_H = 20
        const val GAP = 4
    }
}
