// Stand-in for the host (Minecraft 1.20.1): net.minecraft.client.model.EntityModel, an entity model that can be posed.
package net.minecraft.client.model;

import java.util.function.Function;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public abstract class EntityModel<T extends Entity> extends Model {
    public float f_102608_;
    public boolean f_102609_;
    public boolean f_102610_ = true;

    public EntityModel() {
        this(RenderType::entityCutoutNoCull);
    }

    public EntityModel(Function<ResourceLocation, RenderType> renderType) {
        super(renderType);
    }

    /** The host's entry point; it routes to the readable spelling. */
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
    }

    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
    }

}
