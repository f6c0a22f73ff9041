// Stand-in for the host (Minecraft 1.20.1): net.minecraft.client.gui.Gui, the in-game HUD (draws nothing).
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;

public class Gui {
    protected final Minecraft minecraft;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Font getFont() {
        return minecraft.f_91062_;
    }

}
