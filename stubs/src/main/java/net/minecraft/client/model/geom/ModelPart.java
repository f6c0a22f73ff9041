// Stand-in for the host (Minecraft 1.20.1): net.minecraft.client.model.geom.ModelPart, a posable model node (draws nothing).
package net.minecraft.client.model.geom;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Stream;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

/**
 * Pose fields use their SRG names (the mod's spelling). Children missing from the baked definition
 * are created empty on first look-up, so models over vanilla layers that have no definition here
 * still find their parts.
 */
public final class ModelPart {
    public float f_104200_;
    public float f_104201_;
    public float f_104202_;
    public float f_104203_;
    public float f_104204_;
    public float f_104205_;
    public float f_233553_ = 1.0F;
    public float f_233554_ = 1.0F;
    public float f_233555_ = 1.0F;
    public boolean f_104207_ = true;
    public boolean f_233556_;

    private final int cubeCount;
    private final Map<String, ModelPart> children;
    private PartPose initialPose = PartPose.ZERO;

    public ModelPart(List<?> cubes, Map<String, ModelPart> children) {
        this(cubes.size(), children);
    }

    /**
     * Unlike vanilla, which stores the cubes and the children map as given, this keeps only the
     * cube count and a copied map. The copy is what lets getChild add parts even when children
     * came from Map.of().
     */
    public ModelPart(int cubeCount, Map<String, ModelPart> children) {
        this.cubeCount = cubeCount;
        this.children = new LinkedHashMap<>(children);
    }

    /** An empty part with no boxes and no children. */
    public static ModelPart empty() {
        return new ModelPart(0, Map.of());
    }

    public void setInitialPose(PartPose pose) {
        this.initialPose = pose;
    }

    public void loadPose(PartPose pose) {
        f_104200_ = pose.x;
        f_104201_ = pose.y;
        f_104202_ = pose.z;
        f_104203_ = pose.xRot;
        f_104204_ = pose.yRot;
        f_104205_ = pose.zRot;
        f_233553_ = 1.0F;
        f_233554_ = 1.0F;
        f_233555_ = 1.0F;
    }

    public ModelPart getChild(String name) {
        return children.computeIfAbsent(name, n -> empty());
    }

    public ModelPart m_171324_(String name) {
        return getChild(name);
    }

    public void setPos(float x, float y, float z) {
        f_104200_ = x;
        f_104201_ = y;
        f_104202_ = z;
    }

    public void setRotation(float xRot, float yRot, float zRot) {
        f_104203_ = xRot;
        f_104204_ = yRot;
        f_104205_ = zRot;
    }

    public boolean isEmpty() {
        return cubeCount == 0;
    }

    /** Applies this part's offset, rotation and scale to the pose stack (real maths). */
    public void translateAndRotate(PoseStack poseStack) {
        poseStack.translate(f_104200_ / 16.0F, f_104201_ / 16.0F, f_104202_ / 16.0F);
        if (f_104203_ != 0.0F || f_104204_ != 0.0F || f_104205_ != 0.0F) {
            poseStack.mulPose(Axis.ZP.rotation(f_104205_));
            poseStack.mulPose(Axis.YP.rotation(f_104204_));
            poseStack.mulPose(Axis.XP.rotation(f_104203_));
        }
        if (f_233553_ != 1.0F || f_233554_ != 1.0F || f_233555_ != 1.0F) {
            poseStack.scale(f_233553_, f_233554_, f_233555_);
        }
    }

    public void m_104299_(PoseStack poseStack) {
        translateAndRotate(poseStack);
    }

    public void render(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay) {
        render(poseStack, buffer, packedLight, packedOverlay, 1.0F, 1.0F, 1.0F, 1.0F);
    }

    /** Draws nothing. */
    public void render(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay,
            float red, float green, float blue, float alpha) {
    }

    public void m_104306_(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay,
            float red, float green, float blue, float alpha) {
        render(poseStack, buffer, packedLight, packedOverlay, red, green, blue, alpha);
    }

    public Stream<ModelPart> getAllParts() {
        List<ModelPart> out = new ArrayList<>();
        collect(out);
        return out.stream();
    }

    private void collect(List<ModelPart> out) {
        out.add(this);
        for (ModelPart child : children.values()) child.collect(out);
    }

    /**
     * Vanilla's visit takes a PoseStack and a visitor that receives each cube under its
     * transformed pose; this one just hands every part to the consumer, this part first.
     */
    public void visit(Consumer<ModelPart> visitor) {
        getAllParts().forEach(visitor);
    }

}
