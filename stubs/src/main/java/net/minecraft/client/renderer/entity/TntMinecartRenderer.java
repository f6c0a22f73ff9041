// Stand-in for the host (Minecraft 1.20.1): net.minecraft.client.renderer.entity.TntMinecartRenderer, with its flashing-block helper (draws nothing).
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Extends the plain entity renderer over any entity, unlike the game's minecart renderer for TNT
 * carts.
 */
public class TntMinecartRenderer extends EntityRenderer<Entity> {
    public TntMinecartRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    /** Draws nothing. */
    public static void renderWhiteSolidBlock(BlockRenderDispatcher dispatcher, BlockState state, PoseStack poseStack,
            MultiBufferSource buffer, int packedLight, boolean white) {
    }

    public static void m_234661_(BlockRenderDispatcher dispatcher, BlockState state, PoseStack poseStack,
            MultiBufferSource buffer, int packedLight, boolean white) {
        renderWhiteSolidBlock(dispatcher, state, poseStack, buffer, packedLight, white);
    }
}
