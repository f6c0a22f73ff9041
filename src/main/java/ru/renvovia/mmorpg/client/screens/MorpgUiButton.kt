/*
 * A Button subclass that paints itself from flat rectangles: a fill, a one-pixel edge on each side
 * and a trimmed label, with colours chosen from the primary flag, f_93623_ and m_198029_. moveTo
 * and buttonWidth let a layout reposition or resize it after construction.
 */
package ru.renvovia.mmorpg.client.screens

import net.minecraft.client.Minecraft
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.gui.components.Button
import net.minecraft.network.chat.Component
import ru.renvovia.mmorpg.client.ui.ClientTheme

class MorpgUiButton(
    x: Int,
    y: Int,
    w: Int,
    h: Int,
    label: Component,
    private val primary: Boolean = false,
    onPress: Button.OnPress,
) : Button(x, y, w, h, label, onPress, Button.f_252438_) {
    fun moveTo(nx: Int, ny: Int) {
        m_252865_(nx)
        m_253211_(ny)
    }

    var buttonWidth: Int
        get() = f_93618_
        set(w) { f_93618_ = w }

    override fun m_87963_(gg: GuiGraphics, mouseX: Int, mouseY: Int, partial: Float) {
        // The first matching branch wins, so when f_93623_ is false neither primary nor m_198029_
        // affects the fill or the border choice.
        val bg = when {
            !f_93623_ -> 0xAA1F2633.toInt()
            primary && m_198029_() -> 0xCC503A1E.toInt()
            primary -> 0xCC3D311E.toInt()
            m_198029_() -> 0xCC2E4666.toInt()
            else -> 0xCC20344F.toInt()
        }
        val border = when {
            !f_93623_ -> 0x665A6270
            primary && m_198029_() -> 0xFFFFE7A8.toInt()
            primary -> 0xFFF0D08A.toInt()
            m_198029_() -> 0xFFE5C979.toInt()
            else -> 0xFF7FAFDD.toInt()
        }
        val accent = ClientTheme.accent
        val text = if (f_93623_) ClientTheme.title else 0xFF7F8795.toInt()
        gg.m_280509_(m_252754_(), m_252907_(), m_252754_() + f_93618_, m_252907_() + f_93619_, bg)
        // Four one-pixel strips (top, bottom, left and right) are drawn over the fill, in accent
        // while f_93623_ is true and in the chosen border colour otherwise.
        gg.m_280509_(m_252754_(), m_252907_(), m_252754_() + f_93618_, m_252907_() + 1, if (f_93623_) accent else border)
        gg.m_280509_(m_252754_(), m_252907_() + f_93619_ - 1, m_252754_() + f_93618_, m_252907_() + f_93619_, if (f_93623_) accent else border)
        gg.m_280509_(m_252754_(), m_252907_(), m_252754_() + 1, m_252907_() + f_93619_, if (f_93623_) accent else border)
        gg.m_280509_(m_252754_() + f_93618_ - 1, m_252907_(), m_252754_() + f_93618_, m_252907_() + f_93619_, if (f_93623_) accent else border)
        // The label is cut to the width minus 12 and placed at half the width and half the height
        // minus 4: a 96 by 20 button allows 84 pixels of text drawn from y + 6.
        val label = Minecraft.m_91087_().f_91062_.m_92834_(m_6035_().string, f_93618_ - 12)
        gg.m_280137_(Minecraft.m_91087_().f_91062_, label, m_252754_() + f_93618_ / 2, m_252907_() + f_93619_ / 2 - 4, text)
    }
}
