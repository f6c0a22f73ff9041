// Stand-in for the host (Minecraft 1.20.1): net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher, routes block entities to renderers (draws nothing).
package net.minecraft.client.renderer.blockentity;

import net.minecraft.client.Camera;

public class BlockEntityRenderDispatcher {
    public Camera camera;

    public BlockEntityRenderDispatcher() {
    }
}
