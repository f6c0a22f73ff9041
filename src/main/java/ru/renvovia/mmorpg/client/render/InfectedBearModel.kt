/*
 * Builds and poses the client-side model of InfectedBearEntity. The companion's createBodyLayer
 * describes a part tree under "root", and the constructor looks up those parts by the same names.
 * m_6973_ poses them on every call, before m_7695_ or renderEyes draws them. Posing always starts
 * from resetAll, which restores the rest values captured in restY. It then stacks additive
 * offsets: damage-stage flags, idle breathing and sway, a diagonal walk cycle, and one smash,
 * climb or bite overlay chosen by entity.action(). attackAnim is set from outside and only read
 * here, as the driver of the bite.
 */
package ru.renvovia.mmorpg.client.render

import com.mojang.blaze3d.vertex.PoseStack
import com.mojang.blaze3d.vertex.VertexConsumer
import net.minecraft.client.model.EntityModel
import net.minecraft.client.model.geom.ModelLayerLocation
import net.minecraft.client.model.geom.ModelPart
import net.minecraft.client.model.geom.PartPose
import net.minecraft.client.model.geom.builders.CubeListBuilder
import net.minecraft.client.model.geom.builders.LayerDefinition
import net.minecraft.client.model.geom.builders.MeshDefinition
import net.minecraft.client.model.geom.builders.PartDefinition
import net.minecraft.util.Mth
import ru.renvovia.mmorpg.Morpg
import ru.renvovia.mmorpg.core.entity.InfectedBearEntity
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.sin

/**
 * Клиентская модель «Инфицированный медведь»: геометрия слоя задаётся в [createBodyLayer],
 * процедурные позы — дыхание, ходьба, удар, лазание и укус.
 */
public class InfectedBearModel(rootPart: ModelPart) : EntityModel<InfectedBearEntity>() {

    /**
     * Each string here must match the name given to the same part in createBodyLayer and sit under
     * the same parent, since this field chain mirrors that tree.
     */
    private val root: ModelPart = rootPart.m_171324_("root")
    private val body: ModelPart = root.m_171324_("body")

    private val chestHump: ModelPart = body.m_171324_("chest_hump")
    private val ribcage: ModelPart = body.m_171324_("ribcage")
    private val spineSpikes: ModelPart = body.m_171324_("spine_spikes")
    private val woundShoulder: ModelPart = body.m_171324_("wound_shoulder")
    private val woundHip: ModelPart = body.m_171324_("wound_hip")
    private val hips: ModelPart = body.m_171324_("hips")

    /**
     * neck and the four upper legs hang from root, not body, so offsets put on body (breathing,
     * walk bob, smash lift) do not carry the head or legs; the poses move those separately.
     */
    private val neck: ModelPart = root.m_171324_("neck")
    private val head: ModelPart = neck.m_171324_("head")
    private val skullHalf: ModelPart = head.m_171324_("skull_half")
    private val snoutUpper: ModelPart = head.m_171324_("snout_upper")
    private val jawLower: ModelPart = head.m_171324_("jaw_lower")
    private val earL: ModelPart = head.m_171324_("ear_l")
    private val earR: ModelPart = head.m_171324_("ear_r")

    /**
     * Each leg is a chain of upper, lower and paw; the upper parts hold no cubes and act as the
     * pivots that the walk and poses turn, carrying the lower part and paw along.
     */
    private val legFlU: ModelPart = root.m_171324_("leg_fl_u")
    private val legFlL: ModelPart = legFlU.m_171324_("leg_fl_l")
    private val pawFl: ModelPart = legFlL.m_171324_("paw_fl")
    private val legFrU: ModelPart = root.m_171324_("leg_fr_u")
    private val legFrL: ModelPart = legFrU.m_171324_("leg_fr_l")
    private val pawFr: ModelPart = legFrL.m_171324_("paw_fr")

    private val legHlU: ModelPart = root.m_171324_("leg_hl_u")
    private val legHlL: ModelPart = legHlU.m_171324_("leg_hl_l")
    private val pawHl: ModelPart = legHlL.m_171324_("paw_hl")
    private val legHrU: ModelPart = root.m_171324_("leg_hr_u")
    private val legHrL: ModelPart = legHrU.m_171324_("leg_hr_l")
    private val pawHr: ModelPart = legHrL.m_171324_("paw_hr")

    private val tail: ModelPart = root.m_171324_("tail")

    /**
     * all fixes the part order for resetAll. restY is filled from it index by index right after,
     * while the parts still hold the values built from the layer, so both arrays must keep the
     * same order and restY must stay declared after all.
     */
    private val all: Array<ModelPart> = arrayOf(
        root, body, chestHump, ribcage, spineSpikes, woundShoulder, woundHip, hips,
        neck, head, skullHalf, snoutUpper, jawLower, earL, earR,
        legFlU, legFlL, pawFl, legFrU, legFrL, pawFr,
        legHlU, legHlL, pawHl, legHrU, legHrL, pawHr, tail
    )

    /** Y-координаты в покое — к ним возвращаем при обнулении. */
    private val restY: FloatArray = FloatArray(all.size) { all[it].f_104201_ }

    /** 0..1 — анимация укуса. */
    public var attackAnim: Float = 0f

    /**
     * Rebuilds the whole pose on every call: it clears to rest, sets the damage flags, then adds
     * idle, walk and action offsets in that order, each step adding to what the earlier ones left.
     */
    override fun m_6973_(
        entity: InfectedBearEntity,
        limbSwing: Float,
        limbSwingAmount: Float,
        ageInTicks: Float,
        netHeadYaw: Float,
        headPitch: Float
    ) {
        // Must come first: every later step adds with += or -=, so without the reset the offsets
        // from the previous call would pile up. It also sets f_104207_ true on all parts, which is
        // why the damage flags are applied after it.
        resetAll()
        applyDamageStage(damageStage(entity))

        val d2r = (Math.PI / 180.0).toFloat()
        val sp = limbSwingAmount.coerceIn(0f, 1f)
        // t counts ageInTicks in twentieths, so the idle cycles run on t while the climb rake uses
        // raw ageInTicks; ageInTicks 60 gives t = 3.
        val t = ageInTicks / 20f

        // ── Стойка: общее тяжёлое дыхание (медленный sinus), лёгкий покач корпуса ──
        val breath = sin(t * 2.0943952f) * 0.035f
        // Breathing moves body within ±0.035, chestHump by 60% of that and ribcage by 40%; as
        // children of body, those two also inherit body's own offset.
        body.f_104203_ -= breath
        chestHump.f_104203_ -= breath * 0.6f
        ribcage.f_104203_ -= breath * 0.4f

        // Голова в стойке — медленно водит из стороны в сторону и опускается/поднимается.
        head.f_104204_ += sin(t * 0.7f) * 0.07f
        head.f_104203_ -= sin(t * 0.9f + 1.0f) * 0.05f
        // Челюсть в покое — слегка приоткрыта.
        jawLower.f_104203_ += 0.1f

        // Хвост — мягкое покачивание в стойке.
        tail.f_104204_ += sin(t * 2.1f) * 0.14f

        // Ушки — редкие подёргивания.
        if ((t % 2f) < 0.12f) {
            // t % 2 below 0.12 holds for 0.12 of every 2 units of t, about 2.4 ticks in every 40,
            // so the twitch is brief and periodic; only earL is moved.
            earL.f_104205_ -= 0.2f
        }

        // ── Ходьба: шаг ногами по диагоналям, покачивание корпуса ──
        if (sp > 0.02f) {
            // Frequency and amplitude both grow with sp. At sp 1, swing is 12 and amp 0.8, so legA
            // spans ±0.8; at sp 0.5, swing is 10, amp 0.675, and legA spans about ±0.34.
            val swing = 8f + sp * 4f
            val amp = 0.55f + sp * 0.25f
            val legA = cos(limbSwing * swing) * amp * sp
            // Adding π makes legB equal to -legA, so the diagonal pairs front-left/hind-right and
            // front-right/hind-left always move in opposite phase.
            val legB = cos(limbSwing * swing + Math.PI.toFloat()) * amp * sp
            // Верхние и нижние куски ног (нижний подгибается в коленях).
            legFlU.f_104203_ += legA
            legHrU.f_104203_ += legA
            legFrU.f_104203_ += legB
            legHlU.f_104203_ += legB
            // A lower leg bends only while its upper leg's offset is negative: legA = -0.8 adds
            // 0.56 to legFlL and legHrL, while legFrL and legHlL get 0 because legB is +0.8.
            legFlL.f_104203_ += max(0f, -legA) * 0.7f
            legFrL.f_104203_ += max(0f, -legB) * 0.7f
            legHlL.f_104203_ += max(0f, -legB) * 0.7f
            legHrL.f_104203_ += max(0f, -legA) * 0.7f
            // Корпус «вздрагивает» вверх вслед за шагом.
            body.f_104201_ -= Mth.m_14154_(sin(limbSwing * swing)) * 1.2f * sp
            body.f_104205_ += sin(limbSwing * swing) * 0.03f * sp
            // Голова при ходьбе чуть покачивается в ритме.
            head.f_104203_ -= legA * 0.18f
            tail.f_104204_ += sin(limbSwing * swing) * 0.18f
            // Above sp 0.75 a fixed 0.14 is added to body's f_104203_; it is a step rather than a
            // ramp, so the tilt appears at once when that speed is crossed.
            if (sp > 0.75f) body.f_104203_ += 0.14f
        }

        // ── Особые позы: smash / climb / укус ──
        when (entity.action()) {
            // Codes 2 and 3 replace the default branch entirely. During smash or climb the head
            // does not track netHeadYaw/headPitch, no bite is applied and the m_5912_ lean is
            // skipped.
            2 -> poseSmash(entity.actionTick())
            3 -> poseClimb(ageInTicks)
            else -> {
                // Прочие действия: укус и слежение головы за взглядом.
                val bitePhase = sin(attackAnim * Math.PI.toFloat())
                // bitePhase rises 0→1→0 as attackAnim goes 0→0.5→1. It is under 0.2 only when
                // attackAnim is below about 0.064 or above about 0.936, so head tracking cuts out
                // for most of the bite and returns near its ends.
                if (bitePhase < 0.2f) {
                    // Голова следует за взглядом, когда укуса нет.
                    head.f_104204_ += netHeadYaw * d2r
                    head.f_104203_ += headPitch * d2r
                }
                // Strictly positive: attackAnim values outside 0..1 can give a negative phase,
                // which skips the bite while head tracking still runs.
                if (bitePhase > 0f) {
                    poseBite(bitePhase)
                }
                // Adds a small fixed lean to head and body whenever entity.m_5912_() is true, on
                // top of either tracking or bite.
                if (entity.m_5912_()) {
                    head.f_104203_ += 0.07f
                    body.f_104203_ += 0.03f
                }
            }
        }
    }

    /**
     * Maps the ratio entity.m_21223_() / entity.m_21233_() to stages 0..3 with exclusive
     * thresholds 0.70, 0.40 and 0.15. A ratio of exactly 0.70 is stage 1, 0.5 is stage 1 and 0.15
     * is stage 3. A NaN ratio fails every comparison and lands on stage 3.
     */
    private fun damageStage(entity: InfectedBearEntity): Int {
        val p = entity.m_21223_() / entity.m_21233_()
        return when {
            p > 0.70f -> 0
            p > 0.40f -> 1
            p > 0.15f -> 2
            else -> 3
        }
    }

    /**
     * Sets the f_104207_ flag cumulatively: woundShoulder and woundHip from stage 1, then ribcage,
     * spineSpikes and skullHalf from stage 2. Stage 3 sets the same as stage 2. Stage 0 writes
     * false over all five, replacing the true from resetAll.
     */
    private fun applyDamageStage(stage: Int) {
        woundShoulder.f_104207_ = stage >= 1
        woundHip.f_104207_ = stage >= 1
        ribcage.f_104207_ = stage >= 2
        spineSpikes.f_104207_ = stage >= 2
        skullHalf.f_104207_ = stage >= 2
    }

    /**
     * a is the bite phase, above 0 and at most 1. Each offset scales linearly with it except the
     * head's, which adds a flat 0.50 once a passes 0.5: at a 0.5 the head gets -0.15, at a 0.6 it
     * gets -0.18 + 0.50 = 0.32, so the head snaps at mid-bite.
     */
    private fun poseBite(a: Float) {
        body.f_104203_ += -0.18f * a
        head.f_104203_ += -0.30f * a + if (a > 0.5f) 0.50f else 0f
        jawLower.f_104203_ += 0.55f * a
        legFlU.f_104203_ += -0.50f * a
        legFrU.f_104203_ += -0.45f * a
    }

    /**
     * at is entity.actionTick(), clamped to 0..10 and scaled to f in 0..1. Ticks past 10 hold the
     * final frame; negative ticks hold the first, where only the jaw's 0.20 remains.
     */
    private fun poseSmash(at: Int) {
        val f = at.coerceIn(0, 10) / 10f
        // Подъём на 0..0.5, удар вниз 0.5..1.
        val up = if (f < 0.5f) f / 0.5f else 1f
        // up ramps 0→1 over the first half of f and then stays at 1; down stays 0 over the first
        // half and ramps 0→1 over the second, so the rise finishes before the strike begins.
        val down = if (f < 0.5f) 0f else (f - 0.5f) / 0.5f
        // stand peaks at 1 when f is 0.5 and eases to 0.75 at f 1, so the bear stays partly reared
        // at the end. Example, at 7: f is 0.7, up 1, down 0.4, stand 0.9; body's f_104203_ gets
        // -1.035 + 0.22 = -0.815 and its f_104201_ drops by 3.15.
        val stand = up * (1f - down * 0.25f)

        body.f_104203_ += -stand * 1.15f + down * 0.55f
        body.f_104201_ -= stand * 3.5f
        head.f_104203_ += -0.35f * up + down * 0.85f
        head.f_104201_ -= stand * 2.0f
        jawLower.f_104203_ += 0.20f + 0.55f * up
        neck.f_104203_ += -0.20f * up

        // Передние лапы — взмах вверх, потом удар вниз.
        val paw = up * (1f - down) * -1.35f + down * 0.95f
        // paw blends both phases. At 7, up·(1−down)·−1.35 = −0.81 plus down·0.95 = 0.38 gives
        // −0.43. Over the strike the front legs go from −1.35 at f 0.5 to +0.95 at f 1, and the
        // right leg takes 92% of that.
        legFlU.f_104203_ += paw
        legFrU.f_104203_ += paw * 0.92f
        // Колени подгибаются при падении (амортизация на «ударе»).
        legFlL.f_104203_ += down * 0.40f
        legFrL.f_104203_ += down * 0.40f
        // Передние лапы приподнимаются, задние подтягиваются в стойку.
        legFlU.f_104201_ -= stand * 4f
        legFrU.f_104201_ -= stand * 4f
        // The hind upper legs turn and splay by amounts scaled by stand, so they keep 75% of their
        // peak at the end, matching the body's remaining rear.
        legHlU.f_104203_ += 0.35f * stand
        legHrU.f_104203_ += 0.35f * stand
        // Задние лапы чуть разведены в стороны.
        legHlU.f_104205_ += 0.12f * stand
        legHrU.f_104205_ -= 0.12f * stand
        // Хвост поднимается.
        tail.f_104203_ += 0.50f * stand
    }

    /**
     * Uses raw ageInTicks, so the rake runs at 0.55 rad per tick, one cycle in about 11.4 ticks,
     * independent of walking speed; walk offsets added earlier in m_6973_ remain underneath.
     */
    private fun poseClimb(ageInTicks: Float) {
        // Передние лапы тянутся вверх, корпус почти вертикально — карабкается по стене.
        body.f_104203_ += 0.55f
        neck.f_104203_ += -0.55f
        head.f_104203_ += -0.35f
        // Multiplies rather than adds: this scales the idle sway written earlier in m_6973_ down
        // to 15% of its value.
        head.f_104204_ *= 0.15f
        val rake = sin(ageInTicks * 0.55f)
        // rakeOpp equals -rake, so front-left pairs with hind-right and front-right with
        // hind-left, as in the walk. The fronts swing ±0.85 around -0.55 and the hinds ±0.70
        // around 0.35.
        val rakeOpp = sin(ageInTicks * 0.55f + Math.PI.toFloat())
        legFlU.f_104203_ += -0.55f + rake * 0.85f
        legFrU.f_104203_ += -0.55f + rakeOpp * 0.85f
        legHlU.f_104203_ += 0.35f + rakeOpp * 0.70f
        legHrU.f_104203_ += 0.35f + rake * 0.70f
        // Лапы развёрнуты в стороны, как будто цепляются за стену.
        legFlU.f_104204_ += -0.50f
        legFrU.f_104204_ += 0.50f
        legHlU.f_104204_ += -0.45f
        legHrU.f_104204_ += 0.45f
        // Передние лапы наклонены вбок, колени сгибаются.
        legFlU.f_104205_ += -0.35f
        legFrU.f_104205_ += 0.35f
        legFlL.f_104203_ += 0.50f
        legFrL.f_104203_ += 0.50f
        pawFl.f_104203_ += -0.50f
        pawFr.f_104203_ += -0.50f
        // Хвост поднят.
        tail.f_104203_ += 0.70f
    }

    /**
     * For each part, zeroes f_104203_, f_104204_ and f_104205_, puts f_104201_ back to its restY
     * entry by matching index, and sets f_104207_ true. Only these five fields are restored, so
     * any pose that writes another field must also be reset here.
     */
    private fun resetAll() {
        for (i in all.indices) {
            val p = all[i]
            p.f_104203_ = 0f
            p.f_104204_ = 0f
            p.f_104205_ = 0f
            p.f_104201_ = restY[i]
            p.f_104207_ = true
        }
    }

    /**
     * Draws the whole tree from root, using the values left by the last m_6973_ call.
     */
    override fun m_7695_(
        poseStack: PoseStack, buffer: VertexConsumer, packedLight: Int, packedOverlay: Int,
        red: Float, green: Float, blue: Float, alpha: Float
    ) {
        root.m_104306_(poseStack, buffer, packedLight, packedOverlay, red, green, blue, alpha)
    }

    /**
     * Draws only the head subtree (skull half, snout, jaw, ears) with the caller's buffer, light
     * and colour. root and neck are applied to poseStack first, so the head lands where the full
     * draw puts it. m_85836_ and m_85849_ bracket these calls.
     */
    public fun renderEyes(
        poseStack: PoseStack, buffer: VertexConsumer, packedLight: Int, packedOverlay: Int,
        red: Float, green: Float, blue: Float, alpha: Float
    ) {
        poseStack.m_85836_()
        root.m_104299_(poseStack)
        neck.m_104299_(poseStack)
        head.m_104306_(poseStack, buffer, packedLight, packedOverlay, red, green, blue, alpha)
        poseStack.m_85849_()
    }

    public companion object {
        public val LAYER: ModelLayerLocation = ModelLayerLocation(Morpg.mod("infected_bear"), "main")

        /**
         * Builds the part tree that the constructor reads. Every name and parent here must match
         * the field lookups. The f_104201_ rest values captured in restY come from the parts built
         * here.
         */
        public fun createBodyLayer(): LayerDefinition {
            val mesh = MeshDefinition()
            val partRoot: PartDefinition = mesh.m_171576_()
            // root carries no cubes; its offset places everything else, and every other offset in
            // this method is relative to its parent part.
            val root = partRoot.m_171599_(
                "root", CubeListBuilder.m_171558_(),
                PartPose.m_171419_(0f, 12f, 0f)
            )

            // body sits at (0, -6, -2) from root. chest_hump, ribcage, spine_spikes,
            // wound_shoulder, wound_hip and hips are positioned relative to it and follow its
            // breathing, bob and smash.
            val body = root.m_171599_(
                "body",
                CubeListBuilder.m_171558_()
                    .m_171514_(0, 0).m_171481_(-5.5f, -6f, -14f, 11f, 12f, 28f)
                    .m_171514_(0, 40).m_171481_(-6f, -5f, -17f, 12f, 12f, 11f)
                    .m_171514_(8, 116).m_171481_(-2f, 5.5f, -4f, 4f, 1f, 8f)
                    .m_171514_(24, 116).m_171481_(-1.8f, 6.2f, -2f, 2f, 1.6f, 3f),
                PartPose.m_171419_(0f, -6f, -2f)
            )
            // hips has no cubes, and no pose in this class moves it.
            body.m_171599_("hips", CubeListBuilder.m_171558_(), PartPose.m_171419_(0f, 0f, 12f))

            body.m_171599_(
                "chest_hump",
                CubeListBuilder.m_171558_()
                    .m_171514_(56, 44).m_171481_(-5f, -4f, -5f, 10f, 6f, 10f)
                    .m_171514_(48, 56).m_171481_(4.5f, -3f, -3f, 2.5f, 9f, 10f)
                    .m_171514_(56, 56).m_171481_(-7f, -3f, -3f, 2.5f, 9f, 10f)
                    .m_171514_(72, 44).m_171481_(-2f, -6f, -2f, 4f, 3f, 5f)
                    .m_171514_(30, 110).m_171481_(2.5f, -4f, -3f, 3f, 5f, 1f),
                PartPose.m_171419_(0f, -6f, -8f)
            )

            // ribcage and wound_hip sit on the -x side of body and wound_shoulder on the +x side;
            // applyDamageStage sets their f_104207_ flags by stage.
            body.m_171599_(
                "ribcage",
                CubeListBuilder.m_171558_()
                    .m_171514_(80, 60).m_171481_(-0.9f, -4f, -5.5f, 0.8f, 9f, 11f)
                    .m_171514_(92, 60).m_171481_(-1.7f, -3f, -5.5f, 1f, 7f, 1f)
                    .m_171514_(96, 60).m_171481_(-1.7f, -3f, -3.5f, 1f, 7f, 1f)
                    .m_171514_(100, 60).m_171481_(-1.7f, -3f, -1.5f, 1f, 7f, 1f)
                    .m_171514_(104, 60).m_171481_(-1.7f, -3f, 0.5f, 1f, 7f, 1f)
                    .m_171514_(108, 60).m_171481_(-1.7f, -3f, 2.5f, 1f, 7f, 1f)
                    .m_171514_(112, 60).m_171481_(-1.7f, -3f, 4.5f, 1f, 7f, 1f),
                PartPose.m_171419_(-6f, 0f, 3f)
            )

            body.m_171599_(
                "spine_spikes",
                CubeListBuilder.m_171558_()
                    .m_171514_(70, 70).m_171481_(-1.5f, 0.5f, -6f, 3f, 2.5f, 14f)
                    .m_171514_(96, 80).m_171481_(-1f, -1.5f, -7f, 2f, 4f, 2f)
                    .m_171514_(100, 80).m_171481_(-1f, -2f, -4f, 2f, 4.5f, 2f)
                    .m_171514_(104, 80).m_171481_(-1f, -2f, -1f, 2f, 4.5f, 2f)
                    .m_171514_(108, 80).m_171481_(-1f, -1.5f, 2f, 2f, 4f, 2f)
                    .m_171514_(112, 80).m_171481_(-1f, -1f, 5f, 2f, 3.5f, 2f)
                    .m_171514_(116, 80).m_171481_(-1f, -0.5f, 8f, 2f, 3f, 2f)
                    .m_171514_(96, 88).m_171481_(-0.5f, -3f, -6.5f, 1f, 2f, 1f)
                    .m_171514_(100, 88).m_171481_(-0.5f, -3.5f, -3.5f, 1f, 2f, 1f)
                    .m_171514_(104, 88).m_171481_(-0.5f, -3.5f, -0.5f, 1f, 2f, 1f)
                    .m_171514_(108, 88).m_171481_(-0.5f, -3f, 2.5f, 1f, 2f, 1f)
                    .m_171514_(112, 88).m_171481_(-0.5f, -2.5f, 5.5f, 1f, 2f, 1f)
                    .m_171514_(116, 88).m_171481_(-0.5f, -2f, 8.5f, 1f, 2f, 1f)
                    // Мелкие шипы-пики — ниже.
                    .m_171514_(60, 116).m_171481_(-1f, -0.5f, -6f, 2f, 2f, 2f)
                    .m_171514_(70, 116).m_171481_(-1f, -0.5f, -3f, 2f, 2f, 2f)
                    .m_171514_(80, 116).m_171481_(-1f, -0.5f, 0f, 2f, 2f, 2f)
                    .m_171514_(90, 116).m_171481_(-1f, -0.5f, 3f, 2f, 2f, 2f),
                PartPose.m_171419_(0f, -8f, 4f)
            )

            body.m_171599_(
                "wound_shoulder",
                CubeListBuilder.m_171558_()
                    .m_171514_(20, 70).m_171481_(-0.6f, -2f, -3f, 1f, 6f, 6f)
                    .m_171514_(28, 70).m_171481_(-0.3f, -0.5f, -2f, 0.9f, 3f, 4f)
                    .m_171514_(36, 70).m_171481_(-1f, -3.5f, -2f, 1.3f, 2.5f, 3f),
                PartPose.m_171419_(6f, -1f, -4f)
            )

            body.m_171599_(
                "wound_hip",
                CubeListBuilder.m_171558_()
                    .m_171514_(20, 78).m_171481_(-0.4f, -2f, -3f, 1f, 6f, 6f)
                    .m_171514_(28, 78).m_171481_(-0.6f, -0.5f, -2f, 0.9f, 3f, 4f)
                    .m_171514_(36, 78).m_171481_(-0.3f, -3.5f, -2f, 1.3f, 2.5f, 3f),
                PartPose.m_171419_(-6f, 0f, 10f)
            )

            // neck is a child of root at (0, -8, -16), ahead of body's front; head sits under it
            // at (0, 0, -3), so netHeadYaw/headPitch turn the head about that point while the neck
            // stays still.
            val neck = root.m_171599_(
                "neck",
                CubeListBuilder.m_171558_()
                    .m_171514_(40, 62).m_171481_(-4.5f, -5f, -4f, 9f, 10f, 7f)
                    .m_171514_(40, 74).m_171481_(-3.5f, 3f, -3f, 7f, 4f, 5f)
                    // Мелкие наросты по бокам шеи.
                    .m_171514_(60, 120).m_171481_(-5.2f, -1f, -2f, 1f, 3f, 1f)
                    .m_171514_(60, 120).m_171481_(4.2f, -1f, -2f, 1f, 3f, 1f)
                    .m_171514_(60, 120).m_171481_(-5f, -4f, 0f, 1f, 3f, 1f)
                    .m_171514_(60, 120).m_171481_(4f, -4f, 0f, 1f, 3f, 1f),
                PartPose.m_171419_(0f, -8f, -16f)
            )

            val head = neck.m_171599_(
                "head",
                CubeListBuilder.m_171558_()
                    .m_171514_(62, 0).m_171481_(-5.5f, -4f, -10f, 11f, 10f, 10f)
                    .m_171514_(62, 12).m_171481_(-6.3f, -1f, -8f, 1f, 6f, 6f)
                    .m_171514_(68, 12).m_171481_(5.3f, -1f, -8f, 1f, 6f, 6f)
                    .m_171514_(76, 12).m_171481_(-4.5f, -5f, -11f, 9f, 3f, 3f)
                    .m_171514_(88, 12).m_171481_(-6.5f, 0f, -5f, 1.2f, 4f, 5f)
                    .m_171514_(94, 12).m_171481_(5.3f, 0f, -5f, 1.2f, 4f, 5f)
                    .m_171514_(92, 104).m_171481_(-6.2f, 1.5f, -9f, 0.9f, 1.5f, 6f)
                    .m_171514_(92, 112).m_171481_(5.3f, 1.5f, -9f, 0.9f, 1.5f, 6f)
                    .m_171514_(106, 112).m_171481_(-3f, -5f, -9f, 6f, 1f, 4f)
                    .m_171514_(60, 120).m_171481_(-7.2f, -1f, -3f, 1f, 3f, 1f),
                PartPose.m_171419_(0f, 0f, -3f)
            )

            head.m_171599_(
                "skull_half",
                CubeListBuilder.m_171558_()
                    .m_171514_(70, 40).m_171481_(-2f, -2.5f, -1.8f, 2.5f, 3f, 0.5f)
                    .m_171514_(70, 30).m_171481_(-2f, 4f, -4.2f, 1f, 2.5f, 3.4f)
                    .m_171514_(74, 30).m_171481_(0.5f, 4f, -4.2f, 1f, 2.5f, 3.4f)
                    .m_171514_(88, 100).m_171481_(-0.8f, 3.6f, -2.4f, 0.8f, 0.8f, 0.8f)
                    .m_171514_(80, 2).m_171481_(-3.1f, -4f, -1.6f, 1.9f, 8f, 1.4f)
                    .m_171514_(86, 2).m_171481_(-1f, -4f, -1.6f, 1.8f, 8f, 1.4f)
                    .m_171514_(92, 2).m_171481_(1f, -4f, -1.6f, 1.5f, 8f, 1.4f)
                    .m_171514_(88, 116).m_171481_(-3.1f, -4f, -1.3f, 5.6f, 8f, 0.3f),
                PartPose.m_171419_(-3f, 1f, -9f)
            )

            head.m_171599_(
                "snout_upper",
                CubeListBuilder.m_171558_()
                    .m_171514_(62, 20).m_171481_(-3.5f, -2f, -6f, 7f, 4f, 6f)
                    .m_171514_(62, 26).m_171481_(-2.5f, -3f, -5f, 5f, 1.5f, 4f)
                    .m_171514_(78, 20).m_171481_(-2f, -1f, -6.8f, 4f, 2f, 1.2f),
                PartPose.m_171419_(0f, 3f, -8f)
            )

            // jaw_lower pivots at (0, 5, -7) inside head. Idle adds 0.1 to its f_104203_, the bite
            // up to 0.55 more, and the smash 0.20 rising to 0.75.
            head.m_171599_(
                "jaw_lower",
                CubeListBuilder.m_171558_()
                    .m_171514_(62, 29).m_171481_(-3f, -0.5f, -5.5f, 6f, 2.5f, 5f)
                    .m_171514_(72, 29).m_171481_(-2.2f, 1f, -4.5f, 4.4f, 1.2f, 2.5f)
                    .m_171514_(70, 33).m_171481_(-2.8f, -1.5f, -6.2f, 1f, 2.5f, 1.2f)
                    .m_171514_(74, 33).m_171481_(1.8f, -1.5f, -6.2f, 1f, 2.5f, 1.2f)
                    .m_171514_(80, 33).m_171481_(-1.5f, 0.5f, -4f, 3f, 1f, 3f),
                PartPose.m_171419_(0f, 5f, -7f)
            )

            head.m_171599_(
                "ear_l",
                CubeListBuilder.m_171558_().m_171514_(90, 12).m_171481_(-2f, -3.5f, -2f, 3.5f, 4.5f, 3f),
                PartPose.m_171419_(-4.5f, -4f, -3f)
            )
            head.m_171599_(
                "ear_r",
                CubeListBuilder.m_171558_().m_171514_(104, 12).m_171481_(-1f, -2f, -2f, 2f, 2.5f, 3f),
                PartPose.m_171419_(4.5f, -4f, -3f)
            )

            // Front legs sit at x ±5.5, z -11, and hind legs at z 9. Lower legs hang 9 below a
            // front upper and 8 below a hind one, with paws 6 and 7 below those. The right side's
            // cube x ranges sit 1 unit further toward -x than the left's.
            val legFlU = root.m_171599_("leg_fl_u", CubeListBuilder.m_171558_(), PartPose.m_171419_(-5.5f, -4f, -11f))
            val legFlL = legFlU.m_171599_(
                "leg_fl_l",
                CubeListBuilder.m_171558_()
                    .m_171514_(16, 90).m_171481_(-1.3f, 0f, -1.8f, 3.6f, 7f, 3.6f)
                    .m_171514_(40, 112).m_171481_(-0.8f, -0.8f, -2.2f, 2f, 2f, 0.8f)
                    .m_171514_(66, 120).m_171481_(-1.6f, -0.7f, -2.1f, 4.2f, 1.5f, 4.2f)
                    .m_171514_(0, 116).m_171481_(-0.3f, 1.8f, -2.2f, 1.6f, 4f, 0.5f),
                PartPose.m_171419_(0f, 9f, 0f)
            )
            legFlL.m_171599_(
                "paw_fl",
                CubeListBuilder.m_171558_()
                    .m_171514_(28, 90).m_171481_(-1.8f, -1f, -3.5f, 4.6f, 2f, 6f)
                    .m_171514_(114, 120).m_171481_(-1.5f, 0f, -4.7f, 1f, 1f, 1.7f)
                    .m_171514_(114, 120).m_171481_(0f, 0f, -4.7f, 1f, 1f, 1.7f),
                PartPose.m_171419_(0f, 6f, 0f)
            )

            val legFrU = root.m_171599_("leg_fr_u", CubeListBuilder.m_171558_(), PartPose.m_171419_(5.5f, -4f, -11f))
            val legFrL = legFrU.m_171599_(
                "leg_fr_l",
                CubeListBuilder.m_171558_()
                    .m_171514_(16, 98).m_171481_(-2.3f, 0f, -1.8f, 3.6f, 7f, 3.6f)
                    .m_171514_(44, 112).m_171481_(-1.2f, -0.8f, -2.2f, 2f, 2f, 0.8f)
                    .m_171514_(66, 120).m_171481_(-2.6f, -0.7f, -2.1f, 4.2f, 1.5f, 4.2f)
                    .m_171514_(0, 116).m_171481_(-1.3f, 1.8f, -2.2f, 1.6f, 4f, 0.5f),
                PartPose.m_171419_(0f, 9f, 0f)
            )
            legFrL.m_171599_(
                "paw_fr",
                CubeListBuilder.m_171558_()
                    .m_171514_(28, 98).m_171481_(-2.8f, -1f, -3.5f, 4.6f, 2f, 6f)
                    .m_171514_(114, 120).m_171481_(-2.5f, 0f, -4.7f, 1f, 1f, 1.7f)
                    .m_171514_(114, 120).m_171481_(-1f, 0f, -4.7f, 1f, 1f, 1.7f),
                PartPose.m_171419_(0f, 6f, 0f)
            )

            val legHlU = root.m_171599_("leg_hl_u", CubeListBuilder.m_171558_(), PartPose.m_171419_(-5.5f, -4f, 9f))
            val legHlL = legHlU.m_171599_(
                "leg_hl_l",
                CubeListBuilder.m_171558_()
                    .m_171514_(52, 90).m_171481_(-1.3f, 0f, -2f, 3.6f, 8f, 4f)
                    .m_171514_(52, 116).m_171481_(-0.8f, -0.8f, 1.6f, 2f, 2f, 1f)
                    .m_171514_(66, 120).m_171481_(-1.6f, -0.7f, -2.3f, 4.2f, 1.5f, 4.6f)
                    .m_171514_(0, 116).m_171481_(-0.3f, 2.8f, -2.4f, 1.6f, 4f, 0.5f),
                PartPose.m_171419_(0f, 8f, 0f)
            )
            legHlL.m_171599_(
                "paw_hl",
                CubeListBuilder.m_171558_()
                    .m_171514_(64, 90).m_171481_(-1.8f, -1f, -3f, 4.6f, 2f, 6.5f)
                    .m_171514_(114, 123).m_171481_(-1.5f, 0f, 3f, 1f, 1f, 1.2f)
                    .m_171514_(114, 123).m_171481_(0f, 0f, 3f, 1f, 1f, 1.2f),
                PartPose.m_171419_(0f, 7f, 0f)
            )

            val legHrU = root.m_171599_("leg_hr_u", CubeListBuilder.m_171558_(), PartPose.m_171419_(5.5f, -4f, 9f))
            val legHrL = legHrU.m_171599_(
                "leg_hr_l",
                CubeListBuilder.m_171558_()
                    .m_171514_(52, 98).m_171481_(-2.3f, 0f, -2f, 3.6f, 8f, 4f)
                    .m_171514_(60, 116).m_171481_(-1.2f, -0.8f, 1.6f, 2f, 2f, 1f)
                    .m_171514_(66, 120).m_171481_(-2.6f, -0.7f, -2.3f, 4.2f, 1.5f, 4.6f)
                    .m_171514_(0, 116).m_171481_(-1.3f, 2.8f, -2.4f, 1.6f, 4f, 0.5f),
                PartPose.m_171419_(0f, 8f, 0f)
            )
            legHrL.m_171599_(
                "paw_hr",
                CubeListBuilder.m_171558_()
                    .m_171514_(64, 98).m_171481_(-2.8f, -1f, -3f, 4.6f, 2f, 6.5f)
                    .m_171514_(114, 123).m_171481_(-2.5f, 0f, 3f, 1f, 1f, 1.2f)
                    .m_171514_(114, 123).m_171481_(-1f, 0f, 3f, 1f, 1f, 1.2f),
                PartPose.m_171419_(0f, 7f, 0f)
            )

            // tail is attached to root at (0, -7, 14), behind body, so the walk bob does not move
            // it; idle and walk sway it, while smash and climb raise it.
            root.m_171599_(
                "tail",
                CubeListBuilder.m_171558_()
                    .m_171514_(76, 90).m_171481_(-2f, -2f, -0.5f, 4f, 5f, 4.5f)
                    .m_171514_(84, 90).m_171481_(-1.6f, -1f, 3.5f, 3.2f, 3f, 2.5f)
                    .m_171514_(76, 100).m_171481_(-0.8f, -2.5f, 4f, 1.6f, 1.5f, 1.5f),
                PartPose.m_171419_(0f, -7f, 14f)
            )

            // Every offset passed to m_171514_ in this method falls within 0..127, inside the 128
            // by 128 given here. Several parts reuse the same offsets, such as (60, 120) and (66,
            // 120).
            return LayerDefinition.m_171565_(mesh, 128, 128)
        }
    }
}
