// Stand-in for the host (Minecraft 1.20.1): net.minecraft.client.renderer.entity.RenderLayerParent, a renderer that carries layers.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.EntityModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public interface RenderLayerParent<T extends Entity, M extends EntityModel<T>> {
    M getModel();

    default M m_7200_() {
        return getModel();
    }

    ResourceLocation getTextureLocation(T entity);
}
