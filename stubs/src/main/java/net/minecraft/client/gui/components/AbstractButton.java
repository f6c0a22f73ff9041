// Stand-in for the host (Minecraft 1.20.1): net.minecraft.client.gui.components.AbstractButton, a widget that is pressed by click or Enter/Space.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public abstract class AbstractButton extends AbstractWidget {
    public AbstractButton(int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public void m_5691_() {
        onPress();
    }

    public void onPress() {
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        m_5691_();
    }

    /** Enter, Space or keypad Enter press an active, visible, focused button. */
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!f_93623_ || !f_93624_) return false;
        if (keyCode == 257 || keyCode == 32 || keyCode == 335) {
            m_5691_();
            return true;
        }
        return false;
    }
}
