// Stand-in for the host (Minecraft 1.20.1): net.minecraft.client.gui.components.Renderable, something a screen draws each frame.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;

public interface Renderable {
    void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick);

    /** The host's entry point; it routes to the readable spelling. */
    default void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        render(guiGraphics, mouseX, mouseY, partialTick);
    }
}
