// Stand-in for the host (Minecraft 1.20.1): net.minecraft.client.renderer.block.BlockRenderDispatcher, draws block models (draws nothing).
package net.minecraft.client.renderer.block;

public class BlockRenderDispatcher {
    public BlockRenderDispatcher() {
    }
}
