// Stand-in for the host (Minecraft 1.20.1): net.minecraft.client.gui.components.AbstractWidget, a positioned GUI element (draws nothing, handles clicks).
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

/**
 * Size, state and hover flags use their SRG field names (the mod's spelling); readable getters
 * and setters give them to Kotlin property syntax. The host calls the SRG method spellings, which
 * route to the readable ones.
 */
public abstract class AbstractWidget implements Renderable, GuiEventListener {
    public int f_93618_;
    public int f_93619_;
    public boolean f_93623_ = true;
    public boolean f_93624_ = true;
    public boolean f_93622_;
    private int x;
    private int y;
    private Component message;
    private boolean focused;
    private Tooltip tooltip;

    public AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.f_93618_ = width;
        this.f_93619_ = height;
        this.message = message;
    }

    // ---- position and size ----

    public int getX() {
        return x;
    }

    public int m_252754_() {
        return getX();
    }

    public void setX(int x) {
        this.x = x;
    }

    public void m_252865_(int x) {
        setX(x);
    }

    public int getY() {
        return y;
    }

    public int m_252907_() {
        return getY();
    }

    public void setY(int y) {
        this.y = y;
    }

    public void m_253211_(int y) {
        setY(y);
    }

    public void setPosition(int x, int y) {
        setX(x);
        setY(y);
    }

    public int getWidth() {
        return f_93618_;
    }

    public int m_5711_() {
        return getWidth();
    }

    public void setWidth(int width) {
        this.f_93618_ = width;
    }

    public int getHeight() {
        return f_93619_;
    }

    public int m_93694_() {
        return getHeight();
    }

    public void setHeight(int height) {
        this.f_93619_ = height;
    }

    // ---- state ----

    public boolean getActive() {
        return f_93623_;
    }

    public void setActive(boolean active) {
        this.f_93623_ = active;
    }

    public boolean getVisible() {
        return f_93624_;
    }

    public void setVisible(boolean visible) {
        this.f_93624_ = visible;
    }

    public boolean isActive() {
        return f_93624_ && f_93623_;
    }

    public boolean isHovered() {
        return f_93622_;
    }

    public boolean isHoveredOrFocused() {
        return f_93622_ || isFocused();
    }

    public boolean m_198029_() {
        return isHoveredOrFocused();
    }

    @Override
    public boolean isFocused() {
        return focused;
    }

    @Override
    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    public Component getMessage() {
        return message;
    }

    public Component m_6035_() {
        return getMessage();
    }

    public void setMessage(Component message) {
        this.message = message;
    }

    public Tooltip getTooltip() {
        return tooltip;
    }

    public void setTooltip(Tooltip tooltip) {
        this.tooltip = tooltip;
    }

    public void m_257544_(Tooltip tooltip) {
        setTooltip(tooltip);
    }

    // ---- drawing ----

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        render(guiGraphics, mouseX, mouseY, partialTick);
    }

    /** Updates the hover flag and, when visible, calls renderWidget. */
    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        if (!f_93624_) return;
        // Unlike Minecraft's widget, render never updates or shows the tooltip, so setTooltip only
        // stores it.
        f_93622_ = mouseX >= getX() && mouseY >= getY() && mouseX < getX() + f_93618_ && mouseY < getY() + f_93619_;
        m_87963_(guiGraphics, mouseX, mouseY, partialTick);
    }

    public void m_87963_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        renderWidget(guiGraphics, mouseX, mouseY, partialTick);
    }

    /** Draws nothing. */
    public void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
    }

    // ---- input ----

    @Override
    public boolean m_5953_(double mouseX, double mouseY) {
        return isMouseOver(mouseX, mouseY);
    }

    @Override
    public boolean isMouseOver(double mouseX, double mouseY) {
        return f_93623_ && f_93624_ && mouseX >= getX() && mouseY >= getY()
                && mouseX < getX() + f_93618_ && mouseY < getY() + f_93619_;
    }

    protected boolean isValidClickButton(int button) {
        return button == 0;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        return mouseClicked(mouseX, mouseY, button);
    }

    /** A left click over an active, visible widget runs onClick and is consumed. */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // No click sound plays in this stub; Minecraft's widget plays its press sound before
        // onClick.
        if (f_93623_ && f_93624_ && isValidClickButton(button) && m_5953_(mouseX, mouseY)) {
            m_5716_(mouseX, mouseY);
            return true;
        }
        return false;
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        return mouseReleased(mouseX, mouseY, button);
    }

    /**
     * mouseDragged is not overridden here, so a drag on the widget returns false; Minecraft's
     * widget passes left-button drags to onDrag.
     */
    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (isValidClickButton(button)) {
            m_7691_(mouseX, mouseY);
            return true;
        }
        return false;
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        return mouseScrolled(mouseX, mouseY, delta);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        return keyPressed(keyCode, scanCode, modifiers);
    }

    public void m_5716_(double mouseX, double mouseY) {
        onClick(mouseX, mouseY);
    }

    public void onClick(double mouseX, double mouseY) {
    }

    public void m_7691_(double mouseX, double mouseY) {
        onRelease(mouseX, mouseY);
    }

    public void onRelease(double mouseX, double mouseY) {
    }
}
