// Stand-in for the host (Minecraft 1.20.1): net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer, the custom item renderer base (draws nothing).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class BlockEntityWithoutLevelRenderer {
    protected final BlockEntityRenderDispatcher blockEntityRenderDispatcher;
    protected final EntityModelSet entityModelSet;

    public BlockEntityWithoutLevelRenderer(BlockEntityRenderDispatcher dispatcher, EntityModelSet models) {
        this.blockEntityRenderDispatcher = dispatcher;
        this.entityModelSet = models;
    }

    /**
     * Vanilla bakes its shield and trident models from entityModelSet here; this stub's empty body
     * keeps no models.
     */
    public void onResourceManagerReload(ResourceManager resourceManager) {
    }

    /** The host's entry point; it routes to the readable spelling. */
    public void m_108829_(ItemStack stack, ItemDisplayContext context, PoseStack poseStack, MultiBufferSource buffer,
            int packedLight, int packedOverlay) {
        renderByItem(stack, context, poseStack, buffer, packedLight, packedOverlay);
    }

    /**
     * Vanilla draws banners, shields, tridents, skulls and chest-like items here; this stub's
     * empty body draws nothing.
     */
    public void renderByItem(ItemStack stack, ItemDisplayContext context, PoseStack poseStack, MultiBufferSource buffer,
            int packedLight, int packedOverlay) {
    }
}
