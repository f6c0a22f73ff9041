// Stand-in for the host (Minecraft 1.20.1 / Forge 47): net.minecraft.client.renderer.ItemBlockRenderTypes, the chunk layer chosen per block.
package net.minecraft.client.renderer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class ItemBlockRenderTypes {
    private static final Map<Block, RenderType> BLOCK_LAYERS = new ConcurrentHashMap<>();

    private ItemBlockRenderTypes() {
    }

    /** Kept: later look-ups through getChunkRenderType/getRenderLayer answer it. */
    public static void setRenderLayer(Block block, RenderType type) {
        BLOCK_LAYERS.put(block, type);
    }

    public static RenderType getRenderLayer(Block block) {
        return BLOCK_LAYERS.getOrDefault(block, RenderType.solid());
    }

    public static RenderType getChunkRenderType(BlockState state) {
        return getRenderLayer(state.getBlock());
    }

}
