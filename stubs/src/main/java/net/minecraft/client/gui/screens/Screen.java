// Stand-in for the host (Minecraft 1.20.1): net.minecraft.client.gui.screens.Screen, a GUI screen that keeps its widgets and routes input to them (draws nothing).
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

/**
 * Fields use their SRG names (the mod's spelling); readable getters give them to Kotlin property
 * syntax (width, height, font, minecraft, title). The host calls the SRG method spellings
 * (m_7856_, m_88315_, m_6375_, ...), which route to the readable ones, so a subclass may override
 * either spelling. Minecraft.setScreen calls init(minecraft, width, height).
 */
public class Screen implements Renderable, GuiEventListener {
    public final Component f_96539_;
    public Minecraft f_96541_;
    public Font f_96547_;
    public int f_96543_;
    public int f_96544_;
    public final List<Renderable> f_169369_ = new ArrayList<>();
    public final List<GuiEventListener> f_96540_ = new ArrayList<>();
    private GuiEventListener focused;
    private boolean dragging;
    private boolean screenFocused;

    public Screen(Component title) {
        this.f_96539_ = title;
    }

    // ---- readable accessors ----

    public Component getTitle() {
        return f_96539_;
    }

    public Minecraft getMinecraft() {
        return f_96541_;
    }

    public Font getFont() {
        return f_96547_;
    }

    public int getWidth() {
        return f_96543_;
    }

    public int getHeight() {
        return f_96544_;
    }

    public List<? extends GuiEventListener> children() {
        return f_96540_;
    }

    // ---- lifecycle ----

    /** Sets the screen up for a window size: keeps minecraft, font and size, rebuilds the widgets. */
    public void init(Minecraft minecraft, int width, int height) {
        this.f_96541_ = minecraft;
        // A null minecraft gets a new Font here; Minecraft's Screen reads minecraft.font without
        // that check.
        this.f_96547_ = minecraft == null ? new Font() : minecraft.f_91062_;
        this.f_96543_ = width;
        this.f_96544_ = height;
        clearWidgets();
        m_7856_();
    }

    public void m_7856_() {
        init();
    }

    public void init() {
    }

    public void rebuildWidgets() {
        clearWidgets();
        m_7856_();
    }

    public void resize(Minecraft minecraft, int width, int height) {
        init(minecraft, width, height);
    }

    public void tick() {
    }

    public void m_7861_() {
        removed();
    }

    public void removed() {
    }

    public void m_7379_() {
        onClose();
    }

    /** Closes the screen (sets the client's screen to none). */
    public void onClose() {
        if (f_96541_ != null) f_96541_.m_91152_(null);
    }

    public boolean m_7043_() {
        return isPauseScreen();
    }

    public boolean isPauseScreen() {
        return true;
    }

    public boolean m_6913_() {
        return shouldCloseOnEsc();
    }

    public boolean shouldCloseOnEsc() {
        return true;
    }

    // ---- widgets ----

    public <T extends GuiEventListener & Renderable> T addRenderableWidget(T widget) {
        f_169369_.add(widget);
        f_96540_.add(widget);
        return widget;
    }

    public <T extends GuiEventListener & Renderable> T m_142416_(T widget) {
        return addRenderableWidget(widget);
    }

    public void clearWidgets() {
        f_169369_.clear();
        f_96540_.clear();
        focused = null;
    }

    public void m_169413_() {
        clearWidgets();
    }

    public void setFocused(GuiEventListener listener) {
        if (focused != null && focused != listener) focused.setFocused(false);
        if (listener != null) listener.setFocused(true);
        focused = listener;
    }

    @Override
    public void setFocused(boolean focused) {
        this.screenFocused = focused;
    }

    @Override
    public boolean isFocused() {
        return screenFocused;
    }

    public void setDragging(boolean dragging) {
        this.dragging = dragging;
    }

    // ---- drawing ----

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        render(guiGraphics, mouseX, mouseY, partialTick);
    }

    /** Draws the renderables (which draw nothing themselves but update their hover state). */
    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        for (Renderable renderable : List.copyOf(f_169369_)) {
            renderable.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        }
    }

    public void m_280273_(GuiGraphics guiGraphics) {
        renderBackground(guiGraphics);
    }

    /**
     * Draws nothing in this stub; Minecraft's Screen fills the background, with a dark gradient
     * over a loaded world and the dirt texture otherwise.
     */
    public void renderBackground(GuiGraphics guiGraphics) {
    }

    // ---- input ----

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        return mouseClicked(mouseX, mouseY, button);
    }

    /** Offers the click to the children in order; the first that takes it becomes focused. */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        for (GuiEventListener child : List.copyOf(f_96540_)) {
            if (child.m_6375_(mouseX, mouseY, button)) {
                setFocused(child);
                if (button == 0) setDragging(true);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        return mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        setDragging(false);
        // Each child under the pointer is tried until one takes the release; Minecraft's Screen
        // offers it only to the first child under the pointer.
        for (GuiEventListener child : List.copyOf(f_96540_)) {
            if (child.m_5953_(mouseX, mouseY) && child.m_6348_(mouseX, mouseY, button)) return true;
        }
        return false;
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return focused != null && dragging && button == 0 && focused.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        return mouseScrolled(mouseX, mouseY, delta);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double delta) {
        // As with release, Minecraft's Screen gives the scroll only to the first child under the
        // pointer, not to later ones.
        for (GuiEventListener child : List.copyOf(f_96540_)) {
            if (child.m_5953_(mouseX, mouseY) && child.m_6050_(mouseX, mouseY, delta)) return true;
        }
        return false;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        return keyPressed(keyCode, scanCode, modifiers);
    }

    /** Escape closes the screen (when it allows that); other keys go to the focused child. */
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == InputConstants.KEY_ESCAPE && m_6913_()) {
            m_7379_();
            return true;
        }
        // Minecraft's Screen also moves focus with Tab and the arrow keys before passing keys on;
        // this stub does no such navigation.
        return focused != null && focused.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_7920_(int keyCode, int scanCode, int modifiers) {
        return keyReleased(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean keyReleased(int keyCode, int scanCode, int modifiers) {
        return focused != null && focused.m_7920_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        return charTyped(codePoint, modifiers);
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        return focused != null && focused.m_5534_(codePoint, modifiers);
    }

    // ---- modifier keys ----

    private static long windowHandle() {
        Minecraft mc = Minecraft.getInstance();
        // A null client instance gives window handle 0 here; Minecraft's Screen reads the window
        // without this check.
        return mc == null ? 0L : mc.getWindow().getWindow();
    }

    public static boolean hasShiftDown() {
        long w = windowHandle();
        return InputConstants.isKeyDown(w, InputConstants.KEY_LSHIFT) || InputConstants.isKeyDown(w, InputConstants.KEY_RSHIFT);
    }

    public static boolean m_96639_() {
        return hasShiftDown();
    }

}
