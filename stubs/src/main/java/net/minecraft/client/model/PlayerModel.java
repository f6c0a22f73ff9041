// Stand-in for the host (Minecraft 1.20.1): net.minecraft.client.model.PlayerModel, the player biped with sleeves and pants.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.entity.LivingEntity;

public class PlayerModel<T extends LivingEntity> extends HumanoidModel<T> {
    public final ModelPart leftSleeve;
    public final ModelPart rightSleeve;
    public final ModelPart leftPants;
    public final ModelPart rightPants;
    public final ModelPart jacket;
    public final ModelPart f_103374_;
    public final ModelPart f_103375_;
    public final ModelPart f_103376_;
    public final ModelPart f_103377_;
    public final ModelPart f_103378_;
    private final boolean slim;

    /**
     * Unlike vanilla, this stub does not look up the ear and cloak parts. It also has no setupAnim
     * that copies the limbs' poses onto the sleeves and pants.
     */
    public PlayerModel(ModelPart root, boolean slim) {
        super(root, RenderType::entityTranslucent);
        this.slim = slim;
        this.leftSleeve = root.getChild("left_sleeve");
        this.rightSleeve = root.getChild("right_sleeve");
        this.leftPants = root.getChild("left_pants");
        this.rightPants = root.getChild("right_pants");
        this.jacket = root.getChild("jacket");
        this.f_103374_ = leftSleeve;
        this.f_103375_ = rightSleeve;
        this.f_103376_ = leftPants;
        this.f_103377_ = rightPants;
        this.f_103378_ = jacket;
    }

    public boolean isSlim() {
        return slim;
    }

    @Override
    public void setAllVisible(boolean visible) {
        super.setAllVisible(visible);
        leftSleeve.f_104207_ = visible;
        rightSleeve.f_104207_ = visible;
        leftPants.f_104207_ = visible;
        rightPants.f_104207_ = visible;
        jacket.f_104207_ = visible;
    }
}
