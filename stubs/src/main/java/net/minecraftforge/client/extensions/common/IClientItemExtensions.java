// Stand-in for the host (Forge 47): net.minecraftforge.client.extensions.common.IClientItemExtensions, an item's client-side rendering hooks.
package net.minecraftforge.client.extensions.common;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;

public interface IClientItemExtensions {
    IClientItemExtensions DEFAULT = new IClientItemExtensions() {
    };

    /** The renderer for items with a custom (entity-block) model; by default the shared one. */
    default BlockEntityWithoutLevelRenderer getCustomRenderer() {
        return Minecraft.getInstance().getBlockEntityWithoutLevelRenderer();
    }
}
