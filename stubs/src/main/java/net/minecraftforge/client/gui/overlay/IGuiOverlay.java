// Stand-in for the host (Forge 47): net.minecraftforge.client.gui.overlay.IGuiOverlay, draws one HUD element.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.client.gui.GuiGraphics;

@FunctionalInterface
public interface IGuiOverlay {
    void render(ForgeGui gui, GuiGraphics guiGraphics, float partialTick, int screenWidth, int screenHeight);
}
