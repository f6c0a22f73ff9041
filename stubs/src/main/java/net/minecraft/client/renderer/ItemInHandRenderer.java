// Stand-in for the host (Minecraft 1.20.1): net.minecraft.client.renderer.ItemInHandRenderer, draws held items (draws nothing).
package net.minecraft.client.renderer;

public class ItemInHandRenderer {
    public ItemInHandRenderer() {
    }
}
