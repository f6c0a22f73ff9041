// Stand-in for the host (Minecraft 1.20.1 / Forge 47): net.minecraft.client.gui.screens.inventory.AbstractContainerScreen, a screen over a container menu.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.AbstractContainerMenu;

/**
 * Unlike Minecraft's screen, render is not overridden, so background, slots and labels are never
 * drawn, and slot clicks are not handled.
 */
public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    public int f_97726_ = 176;
    public int f_97727_ = 166;
    public int f_97735_;
    public int f_97736_;
    protected final T menu;
    public final T f_97732_;

    public AbstractContainerScreen(T menu, Component title) {
        super(title);
        this.menu = menu;
        this.f_97732_ = menu;
    }

    /** Centres the container image in the screen. */
    @Override
    public void init() {
        f_97735_ = (f_96543_ - f_97726_) / 2;
        f_97736_ = (f_96544_ - f_97727_) / 2;
    }

    public T getMenu() {
        return menu;
    }

    public T m_6262_() {
        return getMenu();
    }

    public int getGuiLeft() {
        return f_97735_;
    }

    public int getGuiTop() {
        return f_97736_;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
