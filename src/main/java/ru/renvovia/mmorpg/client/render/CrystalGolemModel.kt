/*
 * Animates and draws a six-part golem whose geometry is the layer definition from
 * IronGolemModel.m_170698_(), registered under LAYER. The constructor finds the parts by name and
 * records their starting rotation values. Each call to m_6973_ rebuilds every pose from those
 * recorded values plus walk, attack and idle terms, so nothing builds up between frames. The
 * renderer must set attackAnim before the model is posed, and m_7695_ then draws the parts with
 * the values m_6973_ left.
 */
package ru.renvovia.mmorpg.client.render

import com.mojang.blaze3d.vertex.PoseStack
import com.mojang.blaze3d.vertex.VertexConsumer
import net.minecraft.client.model.EntityModel
import net.minecraft.client.model.IronGolemModel
import net.minecraft.client.model.geom.ModelLayerLocation
import net.minecraft.client.model.geom.ModelPart
import net.minecraft.client.model.geom.builders.LayerDefinition
import net.minecraft.util.Mth
import ru.renvovia.mmorpg.Morpg
import ru.renvovia.mmorpg.core.entity.CrystalGolemEntity
import kotlin.math.sin

class CrystalGolemModel(root: ModelPart) : EntityModel<CrystalGolemEntity>() {
    private val head: ModelPart = root.m_171324_("head")
    private val body: ModelPart = root.m_171324_("body")
    private val rightArm: ModelPart = root.m_171324_("right_arm")
    private val leftArm: ModelPart = root.m_171324_("left_arm")
    private val rightLeg: ModelPart = root.m_171324_("right_leg")
    private val leftLeg: ModelPart = root.m_171324_("left_leg")

    /**
     * These are read once, before any animation runs, and m_6973_ always adds its offsets to them;
     * if they were read from the parts each frame, the last frame's rotation would add on again.
     */
    private val headBaseX: Float = head.f_104203_
    private val headBaseY: Float = head.f_104204_
    private val bodyBaseX: Float = body.f_104203_
    private val bodyBaseY: Float = body.f_104204_
    private val raBaseX: Float = rightArm.f_104203_
    private val laBaseX: Float = leftArm.f_104203_
    private val rlBaseX: Float = rightLeg.f_104203_
    private val llBaseX: Float = leftLeg.f_104203_

    /** Прогресс замаха 0..1, выставляется рендерером. */
    var attackAnim: Float = 0f

    override fun m_6973_(
        entity: CrystalGolemEntity,
        limbSwing: Float,
        limbSwingAmount: Float,
        ageInTicks: Float,
        netHeadYaw: Float,
        headPitch: Float,
    ) {
        // walk is limbSwingAmount clamped to 0..1 and idle is what remains, so idle motion fades
        // as walking grows: at limbSwingAmount 0.3, idle is 0.7 and the 0.02 breathing amplitude
        // becomes 0.014.
        val walk = limbSwingAmount.coerceIn(0f, 1f)
        val idle = 1f - walk
        // Degrees-to-radians factor (π/180) for the yaw and pitch inputs.
        val deg = 0.017453292f

        // голова следует за взглядом; ноги мерно шагают при ходьбе
        head.f_104204_ = headBaseY + netHeadYaw * deg
        head.f_104203_ = headBaseX + headPitch * deg
        // Both legs use the same Mth term with opposite signs, so one swings forward while the
        // other swings back; with walk at 0 both rest at their base values, and the second
        // rotation value is forced to 0 on every call.
        rightLeg.f_104203_ = rlBaseX - 1.35f * Mth.m_14156_(limbSwing, 13f) * walk
        leftLeg.f_104203_ = llBaseX + 1.35f * Mth.m_14156_(limbSwing, 13f) * walk
        rightLeg.f_104204_ = 0f
        leftLeg.f_104204_ = 0f

        // руки: качаются при ходьбе; замах — дугой вверх; в покое «дышат»
        val swing = 1.25f * Mth.m_14156_(limbSwing, 13f) * walk
        // raise follows sin(attackAnim·π): 0 at 0, 1.25 at 0.5 and 0 again at 1, so both arms lift
        // in an arc and come back down as the strike ends; walking swing is added on the right arm
        // and subtracted on the left.
        val raise = sin((attackAnim * Math.PI).toFloat()) * 1.25f
        rightArm.f_104203_ = raBaseX - 0.2f + swing - raise
        leftArm.f_104203_ = laBaseX - 0.2f - swing - raise
        // The third rotation value holds the arms ±0.05 apart, plus a small sway that is scaled by
        // idle, like the body's breathing.
        rightArm.f_104205_ = 0.05f + idle * sin(ageInTicks * 0.05f) * 0.02f
        leftArm.f_104205_ = -0.05f - idle * sin(ageInTicks * 0.05f) * 0.02f

        // корпус — мягкое дыхание в покое
        body.f_104203_ = bodyBaseX + sin(ageInTicks * 0.05f) * 0.02f * idle +
            (if (entity.m_5912_()) 0.06f else 0f)
        // The first body value also gains a fixed 0.06 whenever entity.m_5912_() is true, whatever
        // idle is; the second uses a slower 0.04 rate, so the two values sway out of step.
        body.f_104204_ = bodyBaseY + sin(ageInTicks * 0.04f) * 0.02f * idle
    }

    override fun m_7695_(
        poseStack: PoseStack,
        buffer: VertexConsumer,
        packedLight: Int,
        packedOverlay: Int,
        red: Float,
        green: Float,
        blue: Float,
        alpha: Float,
    ) {
        // Every part gets the same light, overlay and colour arguments, so any tint or alpha
        // passed in applies to the whole golem.
        head.m_104306_(poseStack, buffer, packedLight, packedOverlay, red, green, blue, alpha)
        body.m_104306_(poseStack, buffer, packedLight, packedOverlay, red, green, blue, alpha)
        rightArm.m_104306_(poseStack, buffer, packedLight, packedOverlay, red, green, blue, alpha)
        leftArm.m_104306_(poseStack, buffer, packedLight, packedOverlay, red, green, blue, alpha)
        rightLeg.m_104306_(poseStack, buffer, packedLight, packedOverlay, red, green, blue, alpha)
        leftLeg.m_104306_(poseStack, buffer, packedLight, packedOverlay, red, green, blue, alpha)
    }

    companion object {
        val LAYER: ModelLayerLocation =
            ModelLayerLocation(Morpg.mod("crystal_golem"), "main")

        /**
         * The part names looked up in the constructor must match the names this definition
         * provides.
         */
        fun createBodyLayer(): LayerDefinition = IronGolemModel.m_170698_()
    }
}
