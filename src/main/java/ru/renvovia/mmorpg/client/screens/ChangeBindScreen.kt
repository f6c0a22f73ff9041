/*
 * Screen for rebinding the ability shortcut, which is an optional modifier plus a trigger, each a
 * keyboard key or a mouse button. It edits local working copies and writes them to
 * MorpgAbilityBinding only when Save is pressed. Clicking the modifier or trigger button enters a
 * capture mode. The next key press or mouse click, arriving through keyPressed, mouseClicked or
 * handleRawMouse, fills that slot and ends capture. Every state change goes through refreshLabels,
 * which relabels the two capture buttons and calls updateLayout to rewrap the text and recompute
 * the panel size and every widget position. The companion capturingScreen points at the open
 * instance from init until onClose, so code outside the screen can route raw mouse input to it.
 */
package ru.renvovia.mmorpg.client.screens

import com.mojang.blaze3d.platform.InputConstants
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.gui.screens.Screen
import net.minecraft.network.chat.Component
import net.minecraft.util.FormattedCharSequence
import org.lwjgl.glfw.GLFW
import ru.renvovia.mmorpg.client.input.MorpgAbilityBinding
import ru.renvovia.mmorpg.client.ui.ClientTheme

class ChangeBindScreen(parent: Screen?) :
    MorpgScreenBase(parent, Component.translatable("screen.dispersion.change_bind.title")) {

    /**
     * Static reference shared across instances. It is set in init and cleared in onClose only if
     * it still points at the closing screen.
     */
    companion object {
        @JvmStatic
        var capturingScreen: ChangeBindScreen? = null
    }

    /**
     * labelKey is only read while capture is not NONE, where it is inserted into the capturing
     * instruction text.
     */
    private enum class Capture(val labelKey: String) {
        NONE("screen.dispersion.change_bind.none"),
        MODIFIER("screen.dispersion.change_bind.modifier_label"),
        TRIGGER("screen.dispersion.change_bind.trigger_label")
    }

    private var capture = Capture.NONE
    /**
     * Working copies seeded from the current binding, so Cancel discards every edit made here.
     */
    private var modifier: InputConstants.Key? = MorpgAbilityBinding.modifier
    private var trigger: InputConstants.Key = MorpgAbilityBinding.trigger

    /**
     * Nullable because the buttons are created in init, and the labelling and layout code reaches
     * them through safe calls.
     */
    private var modifierButton: MorpgUiButton? = null
    private var triggerButton: MorpgUiButton? = null
    private var clearModifierButton: MorpgUiButton? = null
    private var resetButton: MorpgUiButton? = null
    private var saveButton: MorpgUiButton? = null
    private var cancelButton: MorpgUiButton? = null

    /**
     * updateLayout recomputes all four values, so 320 and 180 only matter before the first layout.
     */
    private var panelLeft = 0
    private var panelTop = 0
    private var panelWidth = 320
    private var panelHeight = 180

    /**
     * Baselines that updateLayout computes and render reads for the title and the three wrapped
     * text blocks.
     */
    private var titleY = 0
    private var bindY = 0
    private var instructionY = 0
    private var footerY = 0

    private var bindLines: List<FormattedCharSequence> = emptyList()
    private var instructionLines: List<FormattedCharSequence> = emptyList()
    private var footerLines: List<FormattedCharSequence> = emptyList()

    override fun init() {
        // init can run again, for example on resize, and clearing first keeps the buttons from
        // being added twice.
        clearWidgets()
        capturingScreen = this
        // The zero positions are placeholders; the refreshLabels call at the end of init moves and
        // sizes every button.
        modifierButton = addRenderableWidget(MorpgUiButton(0, 0, 120, 20, Component.empty()) { beginCapture(Capture.MODIFIER) })
        triggerButton = addRenderableWidget(MorpgUiButton(0, 0, 120, 20, Component.empty()) { beginCapture(Capture.TRIGGER) })
        clearModifierButton = addRenderableWidget(
            MorpgUiButton(
                0, 0, 96, 20,
                Component.translatable("screen.dispersion.change_bind.clear_modifier")
            ) {
                // Leaves a trigger-only binding and also cancels any capture in progress.
                modifier = null
                capture = Capture.NONE
                refreshLabels()
            }
        )
        resetButton = addRenderableWidget(
            MorpgUiButton(
                0, 0, 96, 20,
                Component.translatable("screen.dispersion.common.reset")
            ) {
                // Restores the defaults only in the working copy; nothing is persisted until Save.
                modifier = MorpgAbilityBinding.defaultModifier()
                trigger = MorpgAbilityBinding.defaultTrigger()
                capture = Capture.NONE
                refreshLabels()
            }
        )
        saveButton = addRenderableWidget(
            MorpgUiButton(
                0, 0, 96, 20,
                Component.translatable("screen.dispersion.common.save"),
                primary = true
            ) {
                // The only place the binding is written, with a modifier that may be null.
                MorpgAbilityBinding.setBinding(modifier, trigger)
                onClose()
            }
        )
        cancelButton = addRenderableWidget(
            MorpgUiButton(
                0, 0, 96, 20,
                Component.translatable("screen.dispersion.common.cancel")
            ) { onClose() }
        )
        refreshLabels()
    }

    /**
     * While capturing, Escape cancels the capture instead of closing the screen. Backspace and
     * Delete clear the modifier only in modifier capture; in trigger capture they become the
     * trigger. Any other known key is captured. GLFW_KEY_UNKNOWN falls through to normal handling.
     */
    override fun keyPressed(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        if (capture != Capture.NONE) {
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
                capture = Capture.NONE
                refreshLabels()
                return true
            }
            if (capture == Capture.MODIFIER &&
                (keyCode == GLFW.GLFW_KEY_BACKSPACE || keyCode == GLFW.GLFW_KEY_DELETE)
            ) {
                modifier = null
                capture = Capture.NONE
                refreshLabels()
                return true
            }
            if (keyCode != GLFW.GLFW_KEY_UNKNOWN) {
                applyCaptured(InputConstants.Type.KEYSYM.getOrCreate(keyCode))
                return true
            }
        }
        return super.keyPressed(keyCode, scanCode, modifiers)
    }

    /**
     * While capturing, any click, including a left click over a widget, becomes the captured input
     * and never reaches the buttons.
     */
    override fun mouseClicked(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (capture != Capture.NONE) {
            applyCaptured(InputConstants.Type.MOUSE.getOrCreate(button))
            return true
        }
        return super.mouseClicked(mouseX, mouseY, button)
    }

    override fun render(gg: GuiGraphics, mouseX: Int, mouseY: Int, partialTick: Float) {
        renderBackground(gg)
        // Drawn after the vanilla background and before the panel; super.render runs last so the
        // widgets sit on top.
        gg.fillGradient(0, 0, width, height, 0xFF141927.toInt(), 0xFF211A30.toInt())
        ClientTheme.drawShell(gg, panelLeft, panelTop, panelLeft + panelWidth, panelTop + panelHeight)
        ClientTheme.drawFill(gg, panelLeft + (panelWidth - 72) / 2, panelTop + 52, 72, 0.12f)
        gg.drawCenteredString(font, title.string, width / 2, titleY, ClientTheme.title)
        drawCenteredLines(gg, bindLines, bindY, 0xFFAED7FF.toInt())
        drawCenteredLines(gg, instructionLines, instructionY, 0xFFBCC7DC.toInt())
        drawCenteredLines(gg, footerLines, footerY, 0xFF9FB3CC.toInt())
        super.render(gg, mouseX, mouseY, partialTick)
    }

    override fun onClose() {
        // The identity check keeps a different, newer screen from losing its registration.
        if (capturingScreen === this) capturingScreen = null
        minecraft?.setScreen(parent)
    }

    private fun beginCapture(target: Capture) {
        capture = target
        refreshLabels()
    }

    private fun applyCaptured(input: InputConstants.Key) {
        if (capture == Capture.MODIFIER) modifier = input
        else if (capture == Capture.TRIGGER) trigger = input
        // Capture always ends after one input, so each capture button accepts exactly one key or
        // click.
        capture = Capture.NONE
        refreshLabels()
    }

    /**
     * Применяет кнопку мыши к текущему захвату; `false`, если захват не идёт.
     */
    fun handleRawMouse(button: Int): Boolean {
        // Same effect as the mouseClicked path, but callable from outside through capturingScreen.
        if (capture == Capture.NONE) return false
        applyCaptured(InputConstants.Type.MOUSE.getOrCreate(button))
        return true
    }

    private fun refreshLabels() {
        modifierButton?.let {
            // While its slot is being captured, a button shows a prompt instead of the current
            // value.
            val text = if (capture == Capture.MODIFIER) {
                i18n("screen.dispersion.change_bind.press_modifier")
            } else {
                i18n("screen.dispersion.change_bind.modifier", formatInput(modifier))
            }
            it.setMessage(Component.literal(text))
        }
        triggerButton?.let {
            val text = if (capture == Capture.TRIGGER) {
                i18n("screen.dispersion.change_bind.press_trigger")
            } else {
                i18n("screen.dispersion.change_bind.trigger", formatInput(trigger))
            }
            it.setMessage(Component.literal(text))
        }
        updateLayout()
    }

    private fun formatInput(input: InputConstants.Key?): String =
        if (input == null) {
            i18n("screen.dispersion.change_bind.none")
        } else {
            // Passing a null modifier makes describe format this single input on its own.
            MorpgAbilityBinding.describe(null, input)
        }

    private fun updateLayout() {
        // Clamped to 160..320: width 300 gives 264, width 500 gives 320, and width 150 still gives
        // 160.
        panelWidth = minOf(320, maxOf(160, width - 36))
        val contentWidth = panelWidth - 28
        // Two side-by-side buttons with an 8px gap; contentWidth 292 gives 142 each, never below
        // 72.
        val halfWidth = maxOf(72, (contentWidth - 8) / 2)

        bindLines = wrap(
            i18n(
                "screen.dispersion.change_bind.current",
                MorpgAbilityBinding.describe(modifier, trigger)
            ),
            contentWidth
        )
        val instructionText = if (capture == Capture.NONE) {
            i18n("screen.dispersion.change_bind.help")
        } else {
            i18n("screen.dispersion.change_bind.capturing", i18n(capture.labelKey))
        }
        instructionLines = wrap(instructionText, contentWidth)
        footerLines = wrap(i18n("screen.dispersion.change_bind.save_hint"), contentWidth)

        // Mirrors the y steps below: 19 for the title, each text block plus 10, the three button
        // rows (20+6, 20+10, 20+10), the footer plus 10, then 20 for Save/Cancel. With one line
        // per block this is 19+9+10+9+10+86+9+10+20 = 182, so panelHeight is min(206, max(120,
        // height-16)).
        val contentHeight = 19 +
            textHeight(bindLines) + 10 +
            textHeight(instructionLines) + 10 +
            20 + 6 + 20 + 10 + 20 + 10 +
            textHeight(footerLines) + 10 + 20
        panelHeight = minOf(contentHeight + 24, maxOf(120, height - 16))
        panelLeft = (width - panelWidth) / 2
        panelTop = maxOf(8, (height - panelHeight) / 2)

        // Save and Cancel are pinned 32px above the panel bottom, independent of the running y.
        val buttonsY = panelTop + panelHeight - 32
        var y = panelTop + 12
        val contentLeft = panelLeft + 14
        titleY = y
        y += 19
        bindY = y
        y += textHeight(bindLines) + 10
        instructionY = y
        y += textHeight(instructionLines) + 10

        modifierButton?.moveTo(contentLeft, y); modifierButton?.buttonWidth = contentWidth
        y += 26
        triggerButton?.moveTo(contentLeft, y); triggerButton?.buttonWidth = contentWidth
        y += 30
        clearModifierButton?.moveTo(contentLeft, y); clearModifierButton?.buttonWidth = halfWidth
        resetButton?.moveTo(contentLeft + halfWidth + 8, y); resetButton?.buttonWidth = contentWidth - halfWidth - 8
        y += 30

        // The footer normally follows the button rows, but it is pulled up to stay above
        // Save/Cancel when the panel height is clamped.
        footerY = minOf(y, buttonsY - textHeight(footerLines) - 10)
        saveButton?.moveTo(contentLeft, buttonsY); saveButton?.buttonWidth = halfWidth
        cancelButton?.moveTo(contentLeft + halfWidth + 8, buttonsY); cancelButton?.buttonWidth = contentWidth - halfWidth - 8
    }

    private fun wrap(text: String, maxWidth: Int): List<FormattedCharSequence> =
        if (text.isBlank()) emptyList() else font.split(Component.literal(text), maxOf(40, maxWidth))

    private fun textHeight(lines: List<FormattedCharSequence>): Int =
        if (lines.isEmpty()) 0 else lines.size * 9 + (lines.size - 1) * 2

    private fun drawCenteredLines(
        gg: GuiGraphics,
        lines: List<FormattedCharSequence>,
        startY: Int,
        color: Int
    ) {
        var y = startY
        for (line in lines) {
            // Centered on the screen width, which is also the panel centre because the panel is
            // horizontally centered.
            gg.drawString(font, line, width / 2 - font.width(line) / 2, y, color, false)
            y += 11
        }
    }
}
