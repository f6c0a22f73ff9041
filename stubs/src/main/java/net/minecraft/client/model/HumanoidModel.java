// Stand-in for the host (Minecraft 1.20.1): net.minecraft.client.model.HumanoidModel, the biped model with its named parts.
package net.minecraft.client.model;

import java.util.function.Function;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

/**
 * Unlike Minecraft's model, setupAnim is not overridden, so the parts are never posed from the
 * entity, and there are no arm poses.
 */
public class HumanoidModel<T extends LivingEntity> extends EntityModel<T> {
    public final ModelPart head;
    public final ModelPart hat;
    public final ModelPart body;
    public final ModelPart rightArm;
    public final ModelPart leftArm;
    public final ModelPart rightLeg;
    public final ModelPart leftLeg;
    public final ModelPart f_102808_;
    public final ModelPart f_102809_;
    public final ModelPart f_102810_;
    public final ModelPart f_102811_;
    public final ModelPart f_102812_;
    public final ModelPart f_102813_;
    public final ModelPart f_102814_;
    public boolean crouching;
    public float swimAmount;

    public HumanoidModel(ModelPart root) {
        this(root, RenderType::entityCutoutNoCull);
    }

    public HumanoidModel(ModelPart root, Function<ResourceLocation, RenderType> renderType) {
        super(renderType);
        this.head = root.getChild("head");
        this.hat = root.getChild("hat");
        this.body = root.getChild("body");
        this.rightArm = root.getChild("right_arm");
        this.leftArm = root.getChild("left_arm");
        this.rightLeg = root.getChild("right_leg");
        this.leftLeg = root.getChild("left_leg");
        this.f_102808_ = head;
        this.f_102809_ = hat;
        this.f_102810_ = body;
        this.f_102811_ = rightArm;
        this.f_102812_ = leftArm;
        this.f_102813_ = rightLeg;
        this.f_102814_ = leftLeg;
    }

    public void setAllVisible(boolean visible) {
        head.f_104207_ = visible;
        hat.f_104207_ = visible;
        body.f_104207_ = visible;
        rightArm.f_104207_ = visible;
        leftArm.f_104207_ = visible;
        rightLeg.f_104207_ = visible;
        leftLeg.f_104207_ = visible;
    }

    public ModelPart getHead() {
        return head;
    }

}
