// Stand-in for the host (Forge 47): net.minecraftforge.client.gui.overlay.ForgeGui, Forge's HUD (draws nothing).
package net.minecraftforge.client.gui.overlay;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;

public class ForgeGui extends Gui {
    public ForgeGui(Minecraft minecraft) {
        super(minecraft);
    }

    public Minecraft getMinecraft() {
        return minecraft;
    }
}
