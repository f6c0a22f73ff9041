/*
 * Runs a large hostile multipart monster whose body keeps four attached part entities in place
 * each tick from its body yaw and shares a reserved block of entity ids with them. The per-tick AI
 * step in m_8024_ runs, in a fixed order, wall-stuck detection, a smash windup and stun state
 * machine that breaks blocks ahead, a low-health rampage that kills nearby non-player creatures to
 * heal, expiry of speed slows put on hit victims, and throwing of nearby item entities as aimed
 * projectiles. smashTicks and stunTicks together form the action lock (isActionLocked), which the
 * goals, the move control and the melee attack all check before acting. Three synced values
 * (ACTION, ACTION_TICK, CLIMBING) carry the current action, its animation tick and the wall-climb
 * flag to observers, and refreshAction writes the first two last in each step.
 */
package ru.renvovia.mmorpg.core.entity

import java.util.UUID
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt
import net.minecraft.core.BlockPos
import net.minecraft.core.particles.BlockParticleOption
import net.minecraft.core.particles.ParticleTypes
import net.minecraft.nbt.CompoundTag
import net.minecraft.network.chat.Component
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket
import net.minecraft.network.syncher.EntityDataAccessor
import net.minecraft.network.syncher.EntityDataSerializers
import net.minecraft.network.syncher.SynchedEntityData
import net.minecraft.server.level.ServerBossEvent
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.sounds.SoundEvent
import net.minecraft.sounds.SoundEvents
import net.minecraft.sounds.SoundSource
import net.minecraft.tags.BlockTags
import net.minecraft.tags.DamageTypeTags
import net.minecraft.world.BossEvent
import net.minecraft.world.InteractionHand
import net.minecraft.world.damagesource.DamageSource
import net.minecraft.world.effect.MobEffectInstance
import net.minecraft.world.effect.MobEffects
import net.minecraft.world.entity.Entity
import net.minecraft.world.entity.EntityDimensions
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.MobType
import net.minecraft.world.entity.Pose
import net.minecraft.world.entity.ai.attributes.AttributeModifier
import net.minecraft.world.entity.ai.attributes.AttributeSupplier
import net.minecraft.world.entity.ai.attributes.Attributes
import net.minecraft.world.entity.ai.control.MoveControl
import net.minecraft.world.entity.ai.goal.FloatGoal
import net.minecraft.world.entity.ai.goal.Goal
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal
import net.minecraft.world.entity.ai.navigation.PathNavigation
import net.minecraft.world.entity.ai.navigation.WallClimberNavigation
import net.minecraft.world.entity.item.ItemEntity
import net.minecraft.world.entity.monster.Monster
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.Items
import net.minecraft.world.level.Level
import net.minecraft.world.level.block.Blocks
import net.minecraft.world.level.block.state.BlockState
import net.minecraft.world.level.levelgen.Heightmap
import net.minecraft.world.phys.AABB
import net.minecraft.world.phys.Vec3
import net.minecraftforge.entity.PartEntity
import net.minecraftforge.event.ForgeEventFactory
import ru.renvovia.mmorpg.core.attribute.MorpgAttributeHelper
import ru.renvovia.mmorpg.core.combat.MorpgDamage
import ru.renvovia.mmorpg.core.registry.ModItems

class InfectedBearEntity(type: EntityType<out InfectedBearEntity>, level: Level) : Monster(type, level) {

    /**
     * Melee cooldown stamp in wall-clock milliseconds, not game ticks. m_7327_ and BearAttackGoal
     * both compare against it with ATTACK_INTERVAL_MS.
     */
    private var lastAttackAt = 0L
    private var lastIgnoreFx = 0L
    private var lastHurtTick = -10_000
    private var lair: BlockPos? = null
    private var corpseAim: ItemEntity? = null
    /**
     * Wall-clock time of the last landed melee hit. tickCorpseThrow refuses to throw for
     * NO_REACH_MS after it.
     */
    private var lastTargetHitAt = 0L
    /**
     * Wall-clock time before which no new corpse throw may start; set to now plus THROW_CD_MS
     * after each throw.
     */
    private var corpseThrowReadyAt = 0L

    /**
     * Remaining windup ticks of a smash. When it reaches zero the blocks ahead are broken and
     * stunTicks takes over, so the bear is locked for SMASH_ANIM_TICKS plus STUN_TICKS, 20 ticks
     * in all.
     */
    private var smashTicks = 0
    private var smashAnimTick = 0
    private var stunTicks = 0

    /**
     * One pending speed slow: the victim's UUID, the modifier UUID to remove later, and the bear
     * tick count at which it expires.
     */
    private data class VictimSlow(val targetId: UUID, val modifierId: UUID, val untilTick: Int)

    /**
     * Consecutive ticks spent pressing into a wall with a target while barely moving. It resets to
     * zero on the first tick that condition fails.
     */
    private var stuckTicks = 0

    /**
     * True if the item currently in use, or the item in either hand, is Items.f_42740_. The in-use
     * stack is checked for emptiness first.
     */
    private fun holdingShield(player: Player): Boolean =
        player.m_21211_().let { !it.m_41619_() && it.m_150930_(Items.f_42740_) } ||
            player.m_21205_().m_150930_(Items.f_42740_) ||
            player.m_21206_().m_150930_(Items.f_42740_)

    /** Multipart-сегменты, прикреплённые к телу медведя. */
    private val parts: Array<PartEntity<*>> = arrayOf(
        InfectedBearPart(this, 1.1f, 1.15f),
        InfectedBearPart(this, 1.45f, 1.3f),
        InfectedBearPart(this, 1.5f, 1.35f),
        InfectedBearPart(this, 1.3f, 1.2f),
    )

    /**
     * The id call below asks the shared counter for parts.size + 1 ids at once and uses the first
     * one after the returned value. For example, if the counter stands at 100, it becomes 105, the
     * body takes 101 and the overridden m_20234_ gives the parts 102 to 105.
     */
    init {
        f_21364_ = XP_REWARD
        // Шаг на 1.25 блока
        m_274367_(1.25f)
        f_21342_ = BearClimbMoveControl(this)
        // Резервируем подряд идущие id для тела и всех сегментов
        m_20234_(Entity.f_19843_.getAndAdd(parts.size + 1) + 1)
    }

    /**
     * Every id change of the body also renumbers the parts to the ids right after it, in array
     * order, so the body and parts stay one consecutive block.
     */
    override fun m_20234_(id: Int) {
        super.m_20234_(id)
        for ((i, p) in parts.withIndex()) p.m_20234_(id + i + 1)
    }

    /**
     * The bounding box is COLLIDE_WIDTH wide and COLLIDE_HEIGHT tall, centred on the entity's
     * horizontal coordinates and rising from its feet. With a width of 1.45 the half width r is
     * 0.725.
     */
    override fun m_142242_(): AABB {
        val r = (COLLIDE_WIDTH / 2).toDouble()
        return AABB(
            m_20185_() - r, m_20186_(), m_20189_() - r,
            m_20185_() + r, m_20186_() + COLLIDE_HEIGHT, m_20189_() + r,
        )
    }

    /**
     * Eye height stays fixed at EYE_HEIGHT whatever the pose or dimensions.
     */
    override fun m_6431_(pose: Pose, dimensions: EntityDimensions): Float = EYE_HEIGHT

    override fun isMultipartEntity(): Boolean = true

    override fun getParts(): Array<PartEntity<*>> = parts

    /**
     * On the receiving side, parts take the packet's id plus 1, 2, 3 and 4, matching the numbering
     * the body uses. They are placed at once so they do not sit at the origin until the first
     * tick.
     */
    override fun m_141965_(packet: ClientboundAddEntityPacket) {
        super.m_141965_(packet)
        val base = packet.m_131496_()
        for ((i, p) in parts.withIndex()) p.m_20234_(base + i + 1)
        tickParts()
    }

    /**
     * After the base tick, the bounding box is forced back to m_142242_() and the parts are
     * repositioned, so both follow the body every tick.
     */
    override fun m_8119_() {
        super.m_8119_()
        m_20011_(m_142242_())
        tickParts()
    }

    /**
     * Places each part along the forward vector (-sin, cos) of f_20883_ in degrees, scaled by
     * MODEL_SCALE. With the scale at 1.3, part 0 sits 1.378 blocks ahead at height 0.512, part 1
     * is 0.195 ahead at 0.65, part 2 is 0.52 behind at 0.36, and part 3 is 0.975 behind at 0.505.
     * At yaw 0 these offsets run along +z; at yaw 90 they run along -x.
     */
    private fun tickParts() {
        val rad = Math.toRadians(f_20883_.toDouble())
        val f = -sin(rad)
        val s = cos(rad)
        val m = MODEL_SCALE.toDouble()
        placePart(parts[0], f * 1.06 * m, 0.84 * m - 0.58, s * 1.06 * m)
        placePart(parts[1], f * 0.15 * m, 1.0 * m - 0.65, s * 0.15 * m)
        placePart(parts[2], f * -0.4 * m, 0.8 * m - 0.68, s * -0.4 * m)
        placePart(parts[3], f * -0.75 * m, 0.85 * m - 0.6, s * -0.75 * m)
    }

    private fun placePart(part: PartEntity<*>, dx: Double, dy: Double, dz: Double) {
        part.m_7678_(m_20185_() + dx, m_20186_() + dy, m_20189_() + dz, m_146908_(), m_146909_())
    }

    /**
     * Registers the three synced values with defaults: action 0 (ACTION_IDLE), tick 0, and not
     * climbing.
     */
    override fun m_8097_() {
        super.m_8097_()
        f_19804_.m_135372_(ACTION, 0)
        f_19804_.m_135372_(ACTION_TICK, 0)
        f_19804_.m_135372_(CLIMBING, false)
    }

    override fun m_6037_(level: Level): PathNavigation =
        WallClimberNavigation(this, level)

    /**
     * Goal priorities: the climb-to-target goal (1) outranks melee (2), so a target above the bear
     * is pursued by climbing before melee is tried. Targets are found through isBearTarget.
     */
    override fun m_8099_() {
        f_21345_.m_25352_(0, FloatGoal(this))
        f_21345_.m_25352_(1, BearClimbToTargetGoal(this))
        f_21345_.m_25352_(2, BearAttackGoal(this))
        f_21345_.m_25352_(5, WaterAvoidingRandomStrollGoal(this, 0.85))
        f_21345_.m_25352_(8, LookAtPlayerGoal(this, Player::class.java, 12f))
        f_21345_.m_25352_(9, RandomLookAroundGoal(this))
        f_21346_.m_25352_(1, HurtByTargetGoal(this, InfectedBearEntity::class.java))
        f_21346_.m_25352_(
            2,
            NearestAttackableTargetGoal(this, LivingEntity::class.java, 10, true, false) { victim ->
                isBearTarget(victim)
            },
        )
    }

    override fun m_6336_(): MobType = MobType.f_21641_

    override fun m_21222_(): Boolean = true

    override fun m_21527_(): Boolean = false

    override fun m_6573_(player: Player): Boolean = false

    override fun m_6094_(): Boolean = false

    // Паутина и подобные блоки не замедляют медведя
    override fun m_7601_(state: BlockState, motion: Vec3) {}

    /**
     * Effect f_19597_ is refused here and also stripped in m_8107_ if present, so it cannot stay
     * on the bear.
     */
    override fun m_7301_(effect: MobEffectInstance): Boolean {
        if (effect.m_19544_() === MobEffects.f_19597_) return false
        return super.m_7301_(effect)
    }

    /**
     * Reports climbing while the synced CLIMBING flag is set, on top of whatever the base class
     * decides.
     */
    override fun m_6147_(): Boolean = f_19804_.m_135370_(CLIMBING)!! || super.m_6147_()

    /**
     * While CLIMBING is set, the fall callback returns false without calling super, so dropping
     * off a wall does not go through the base fall handling.
     */
    override fun m_142535_(fallDistance: Float, damageMultiplier: Float, source: DamageSource): Boolean {
        if (f_19804_.m_135370_(CLIMBING)!!) {
            return false
        }
        return super.m_142535_(fallDistance, damageMultiplier, source)
    }

    fun action(): Int = (f_19804_.m_135370_(ACTION) as Number).toInt()

    fun actionTick(): Int = (f_19804_.m_135370_(ACTION_TICK) as Number).toInt()

    fun isClimbingWall(): Boolean = f_19804_.m_135370_(CLIMBING)!!

    /**
     * Removes f_19597_ after the base step, for effects applied by paths that bypass m_7301_.
     */
    override fun m_8107_() {
        super.m_8107_()
        if (m_21023_(MobEffects.f_19597_)) m_21195_(MobEffects.f_19597_)
    }

    /**
     * While locked, navigation is stopped, two movement inputs are zeroed and the climb flag is
     * cleared. Otherwise the stuck counter grows only while the bear collides horizontally, has a
     * target and its velocity's m_165925_() is under 0.0016 (0.04 squared).
     */
    override fun m_8024_() {
        if (isActionLocked()) {
            f_21344_.m_26573_()

            f_20902_ = 0f

            f_20900_ = 0f

            if (f_19804_.m_135370_(CLIMBING)!!) f_19804_.m_135381_(CLIMBING, false)
        } else {
            val pushing = f_19862_ && m_5448_() != null && m_20184_().m_165925_() < 0.0016
            stuckTicks = if (pushing) stuckTicks + 1 else 0
            val climb = shouldClimb()
            if (f_19804_.m_135370_(CLIMBING) != climb) f_19804_.m_135381_(CLIMBING, climb)
        }
        // The sub-ticks run after super in this order. refreshAction comes last so the synced
        // ACTION reflects whatever smash, climb or attack state the earlier steps left behind.
        super.m_8024_()
        tickSmashAndBreak()
        tickRampage()
        tickVictimSlows()
        tickBossBar()
        tickCorpseThrow()
        refreshAction()
    }

    /**
     * The melee hit is gated by the lock and by a 1500 ms wall-clock cooldown. Only living targets
     * get custom damage; any other entity goes to super.
     */
    override fun m_7327_(target: Entity): Boolean {
        if (isActionLocked()) return false
        if (target !is LivingEntity) return super.m_7327_(target)
        val now = System.currentTimeMillis()
        if (now - lastAttackAt < ATTACK_INTERVAL_MS) return false
        lastAttackAt = now
        m_6674_(InteractionHand.MAIN_HAND)

        // A target that passes m_21254_() and holdingShield takes 8.400001 damage, about one fifth
        // of ATTACK_DAMAGE. The shield item is also put on a 200-tick cooldown.
        val hit = if (target is Player && target.m_21254_() && holdingShield(target)) {

            target.m_36384_(true)

            target.m_36335_().m_41524_(Items.f_42740_, 200)

            val reduced = target.m_6469_(MorpgDamage.create(m_9236_(), "mob", this), 8.400001f)
            val lvl = m_9236_()
            if (lvl is ServerLevel) {
                lvl.m_5594_(null, target.m_20183_(), SoundEvents.f_12347_, SoundSource.HOSTILE, 1f, 0.9f)
                lvl.m_8767_(ParticleTypes.f_123797_, target.m_20185_(), target.m_20188_(), target.m_20189_(), 12, 0.25, 0.2, 0.25, 0.08)
            }
            reduced

        } else {
            target.m_6469_(MorpgDamage.create(m_9236_(), "mob", this), ATTACK_DAMAGE)
        }
        // Only a hit that the target accepted applies the slow and stamps lastTargetHitAt, which
        // holds off corpse throwing.
        if (hit) applyVictimSlow(target)
        if (hit) lastTargetHitAt = now

        return hit
    }

    /**
     * Damage with tag f_268738_ and damage from an attacker for whom m_7500_() is true go straight
     * to super. Only damage that lands by the third path stamps lastHurtTick with the current
     * tick.
     */
    override fun m_6469_(source: DamageSource, amount: Float): Boolean {

        if (source.m_269533_(DamageTypeTags.f_268738_)) return super.m_6469_(source, amount)
        val attacker = source.m_7639_()
        if (attacker is Player && attacker.m_7500_()) return super.m_6469_(source, amount)
        val applied = super.m_6469_(source, amount)
        if (applied) lastHurtTick = f_19797_
        return applied
    }

    private fun playIgnoreFx() {
        val now = System.currentTimeMillis()
        if (now - lastIgnoreFx < 1000L) return
        lastIgnoreFx = now
        val lvl = m_9236_()
        if (lvl !is ServerLevel) return
        lvl.m_8767_(ParticleTypes.f_123797_, m_20185_(), m_20186_() + 1.4, m_20189_(), 8, 0.45, 0.35, 0.45, 0.12)
        lvl.m_8767_(ParticleTypes.f_123808_, m_20185_(), m_20186_() + 1.6, m_20189_(), 6, 0.35, 0.25, 0.35, 0.08)
        lvl.m_5594_(null, m_20183_(), SoundEvents.f_12346_, SoundSource.HOSTILE, 0.7f, 0.65f)
    }

    /**
     * Extra drops come on top of the base drops: 14 to 26, 28 to 56 and 11 to 22 of three vanilla
     * items, because m_188503_(n) adds 0 to n-1. There is also a 10% roll for one DIREWOLF_TOOTH.
     */
    override fun m_7472_(source: DamageSource, looting: Int, recentlyHit: Boolean) {
        super.m_7472_(source, looting, recentlyHit)

        m_19983_(ItemStack(Items.f_42454_, 14 + f_19796_.m_188503_(13)))
        m_19983_(ItemStack(Items.f_42583_, 28 + f_19796_.m_188503_(29)))
        m_19983_(ItemStack(Items.f_42500_, 11 + f_19796_.m_188503_(12)))

        if (f_19796_.m_188501_() < 0.10f) m_19983_(ItemStack(ModItems.DIREWOLF_TOOTH.get()))
    }

    override fun m_7515_(): SoundEvent = SoundEvents.f_12280_

    override fun m_7975_(source: DamageSource): SoundEvent = SoundEvents.f_12283_

    override fun m_5592_(): SoundEvent = SoundEvents.f_12282_

    /**
     * On death the bar is cleared and hidden, every outstanding victim slow is removed, and if a
     * lair position was recorded the server-side spawner is told that lair is cleared.
     */
    override fun m_6667_(source: DamageSource) {
        super.m_6667_(source)
        bossEvent.m_7706_()
        bossEvent.m_8321_(false)
        clearVictimSlows()

        val l = lair
        val lvl = m_9236_()
        if (l != null && lvl is ServerLevel) BearLairSpawner.markCleared(lvl, l)
    }

    /**
     * Removal for any reason also clears the bar, but victim slows are cleared only on the server,
     * where the victims can be looked up by UUID.
     */
    override fun m_142687_(reason: Entity.RemovalReason) {
        super.m_142687_(reason)
        bossEvent.m_7706_()
        bossEvent.m_8321_(false)
        if (!m_9236_().f_46443_) clearVictimSlows()
    }

    override fun m_6452_(player: ServerPlayer) {
        super.m_6452_(player)
        bossEvent.m_6539_(player)
    }

    private val bossEvent: ServerBossEvent = ServerBossEvent(
        Component.m_237115_("entity.dispersion.infected_bear"),
        BossEvent.BossBarColor.RED,
        BossEvent.BossBarOverlay.NOTCHED_6,
    ).apply { m_8321_(false) }

    private fun isActionLocked(): Boolean = smashTicks > 0 || stunTicks > 0

    /**
     * True when the live target's Y is more than ABOVE_MIN_HEIGHT (1.25) above the bear's and its
     * horizontal distance is within ABOVE_REACH. For example, dx 3 and dz 4 give 25, which is
     * within 36, so the target counts as above.
     */
    fun targetAbove(): Boolean {
        val t = m_5448_() ?: return false
        if (!t.m_6084_()) return false

        if (t.m_20186_() <= m_20186_() + ABOVE_MIN_HEIGHT) return false
        val dx = t.m_20185_() - m_20185_()
        val dz = t.m_20189_() - m_20189_()

        return dx * dx + dz * dz <= ABOVE_REACH * ABOVE_REACH
    }

    /**
     * Climbing needs horizontal collision and no lock. Then either the target is above, or the
     * bear has been stuck for CLIMB_STUCK_TICKS (8) ticks with nothing breakable ahead. When
     * something breakable is ahead, the smash path is preferred over climbing.
     */
    private fun shouldClimb(): Boolean {
        if (!f_19862_) return false
        if (isActionLocked()) return false
        if (targetAbove()) return true
        if (!frontHasBreakableObstacle() && stuckTicks >= CLIMB_STUCK_TICKS) return true
        return false
    }

    /**
     * A three-state machine: stun, then windup, then idle checks for a new smash. While stunned or
     * winding up, horizontal velocity is zeroed and vertical velocity is kept only while airborne,
     * so the bear still falls.
     */
    private fun tickSmashAndBreak() {

        if (stunTicks > 0) {
            f_21344_.m_26573_()
            m_20256_(Vec3(0.0, if (m_20096_()) 0.0 else m_20184_().f_82480_, 0.0))
            stunTicks--
            return
        }

        if (smashTicks > 0) {
            f_21344_.m_26573_()
            m_20256_(Vec3(0.0, if (m_20096_()) 0.0 else m_20184_().f_82480_, 0.0))
            smashTicks--
            smashAnimTick++
            f_19804_.m_135381_(ACTION, ACTION_SMASH)
            f_19804_.m_135381_(ACTION_TICK, smashAnimTick)
            // The last windup tick breaks blocks and starts the stun. The stun branch begins on
            // the following tick.
            if (smashTicks == 0) {
                performBreak()
                stunTicks = STUN_TICKS
            }
            return
        }


        // A new smash never starts while wall-climbing.
        if (f_19804_.m_135370_(CLIMBING)!!) return
        if (!canStartSmash()) return

        smashTicks = SMASH_ANIM_TICKS
        smashAnimTick = 0
        f_19804_.m_135381_(ACTION, ACTION_SMASH)
        f_19804_.m_135381_(ACTION_TICK, 0)
        f_21344_.m_26573_()
        m_20256_(Vec3(0.0, if (m_20096_()) 0.0 else m_20184_().f_82480_, 0.0))
        m_5496_(SoundEvents.f_12285_, 1.3f, 0.65f)
    }

    /**
     * A smash needs a target, m_5912_() true, no climb, no target above, the mob-griefing check
     * passing, and a breakable solid block ahead.
     */
    private fun canStartSmash(): Boolean {
        m_5448_() ?: return false
        if (!m_5912_()) return false
        if (f_19804_.m_135370_(CLIMBING)!!) return false
        if (targetAbove()) return false
        if (!ForgeEventFactory.getMobGriefingEvent(m_9236_(), this)) return false
        return frontHasBreakableObstacle()
    }

    /**
     * Probes the cell one step in the facing direction at heights 0, 1 and 2 from the bear's
     * block. It returns true on the first cell that has a non-empty collision shape and passes
     * canBreak.
     */
    private fun frontHasBreakableObstacle(): Boolean {
        val (fx, fz) = facing()
        if (fx == 0 && fz == 0) return f_19862_
        for (h in 0..2) {
            val pos = m_20183_().m_7918_(fx, h, fz)
            if (!m_9236_().m_8055_(pos).m_60812_(m_9236_(), pos).m_83281_() && canBreak(m_9236_().m_8055_(pos), pos)) {
                return true
            }
        }
        return false
    }

    /**
     * Griefing is checked again because the rule could change during the 10-tick windup. The area
     * is the facing cell plus its sideways neighbours at offsets -1 to 2 along the perpendicular
     * (px, pz) = (-fz, fx), three blocks high. Facing (0, 1), for instance, covers x offsets 1, 0,
     * -1 and -2.
     */
    private fun performBreak() {
        if (!ForgeEventFactory.getMobGriefingEvent(m_9236_(), this)) return
        val (fx, fz) = facing()
        val px = -fz
        val pz = fx
        val base = m_20183_().m_7918_(fx, 0, fz)
        var broken = 0

        // The return inside this inline run block leaves performBreak once MAX_BREAK_PER_BITE
        // blocks have broken.
        run {
            var w = -1
            while (w < 3) {
                for (h in 0..2) {
                    if (broken >= MAX_BREAK_PER_BITE) return
                    if (tryBreak(base.m_7918_(px * w, h, pz * w))) broken++
                }
                w++
            }
        }
    }

    /**
     * Rounds the forward vector of f_20883_ to a grid step, which may be diagonal. At yaw 30, -sin
     * is -0.5 and rounds to 0 while cos is 0.866 and rounds to 1, giving (0, 1). At yaw 45 the
     * result is (-1, 1).
     */
    private fun facing(): Pair<Int, Int> {
        val rad = Math.toRadians(f_20883_.toDouble())
        var fx = (-sin(rad)).roundToInt().coerceIn(-1, 1)
        var fz = cos(rad).roundToInt().coerceIn(-1, 1)
        if (fx == 0 && fz == 0) {
            if (abs(m_20184_().f_82479_) >= abs(m_20184_().f_82481_)) {
                fx = if (m_20184_().f_82479_ >= 0.0) 1 else -1
            } else {
                fz = if (m_20184_().f_82481_ >= 0.0) 1 else -1
            }
        }
        return fx to fz
    }

    /**
     * Returns false on the client or if the world call reports no break. Particles and one of two
     * random break sounds play only for blocks that actually broke.
     */
    private fun tryBreak(pos: BlockPos): Boolean {
        val state = m_9236_().m_8055_(pos)
        if (!canBreak(state, pos)) return false
        val lvl = m_9236_() as? ServerLevel ?: return false
        val broken = lvl.m_46953_(pos, false, this)
        if (!broken) return false

        lvl.m_8767_(
            BlockParticleOption(ParticleTypes.f_123794_, state),
            pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5,
            10, 0.25, 0.25, 0.25, 0.08,
        )
        val sound = if (f_19796_.m_188499_()) SoundEvents.f_12599_ else SoundEvents.f_12601_
        lvl.m_5594_(null, pos, sound, SoundSource.HOSTILE, 0.55f, 0.8f + f_19796_.m_188501_() * 0.2f)
        return true
    }

    /**
     * Rejects states that are m_60795_(), that hold a non-empty fluid, that are Blocks.f_50752_,
     * that carry either of the two tags, or for which m_155947_() is true. It also rejects
     * negative hardness and hardness at or above OBSIDIAN_HARDNESS (50).
     */
    private fun canBreak(state: BlockState, pos: BlockPos): Boolean {
        if (state.m_60795_()) return false
        if (!state.m_60819_().m_76178_()) return false
        if (state.m_60713_(Blocks.f_50752_)) return false
        if (state.m_204336_(BlockTags.f_13069_) || state.m_204336_(BlockTags.f_13070_)) return false
        if (state.m_155947_()) return false
        val hardness = state.m_60800_(m_9236_(), pos)
        if (hardness < 0f) return false
        if (hardness >= OBSIDIAN_HARDNESS) return false
        return true
    }

    private var lastRampageTick = 0
    private var rampageEnabled = false

    /**
     * Rampage switches on when m_21223_() drops below m_21233_() × PHASE_HP_RATIO. With m_21233_()
     * at 340 that threshold is 119, and rampage stays on until the value is back at 339.99 or
     * more.
     */
    private fun tickRampage() {

        if (m_21223_() >= 339.99f) {
            rampageEnabled = false
            return
        }

        if (m_21223_() < m_21233_() * PHASE_HP_RATIO) {
            rampageEnabled = true
        }
        if (!rampageEnabled) return
        if (m_5448_() == null) return
        // lastRampageTick is stamped only when victims are found, so with nobody in range the box
        // is searched again every tick rather than every 20 ticks.
        if (f_19797_ - lastRampageTick < RAMPAGE_INTERVAL_TICKS) return

        val (fx, fz) = facing()
        val cx = m_20185_() + fx * 2.0
        val cz = m_20189_() + fz * 2.0
        // The search box is 6 × 3.3 × 6 and centred 2 blocks ahead of the bear. Players, other
        // bears and CrystalGolemEntity are never taken.
        val box = AABB(cx - 3.0, m_20186_() - 0.5, cz - 3.0, cx + 3.0, m_20186_() + 2.8, cz + 3.0)
        val victims = m_9236_().m_6443_(
            LivingEntity::class.java,
            box,
        ) { e ->
            e !== this && e.m_6084_() && e !is InfectedBearEntity && e !is CrystalGolemEntity && e !is Player
        }
        if (victims.isEmpty()) return

        lastRampageTick = f_19797_
        val lvl = m_9236_() as? ServerLevel
        for (v in victims) {

            // Each victim takes Float.MAX_VALUE damage. If that is refused and the victim is still
            // alive, m_6074_() is called on it directly.
            val killed = v.m_6469_(m_269291_().m_287172_(), Float.MAX_VALUE)
            if (!killed && v.m_6084_()) {
                v.m_6074_()
            }

            // Each victim heals RAMPAGE_HEAL (40), capped at 340. Starting from 100, three victims
            // bring the value to 220. The loop stops early once the value reaches 339.99.
            m_21153_((m_21223_() + RAMPAGE_HEAL).coerceAtMost(340f))
            lvl?.m_8767_(ParticleTypes.f_123798_, v.m_20185_(), v.m_20188_(), v.m_20189_(), 16, 0.4, 0.35, 0.4, 0.12)
            lvl?.m_8767_(ParticleTypes.f_123797_, v.m_20185_(), v.m_20186_() + 0.4, v.m_20189_(), 20, 0.5, 0.4, 0.5, 0.15)
            lvl?.m_5594_(null, v.m_20183_(), SoundEvents.f_12285_, SoundSource.HOSTILE, 1.4f, 0.55f)
            if (m_21223_() >= 339.99f) {
                rampageEnabled = false
                break
            }
        }
    }

    private val victimSlows = mutableListOf<VictimSlow>()

    /**
     * Targets without the speed attribute are skipped.
     */
    private fun applyVictimSlow(target: LivingEntity) {
        val speed = target.m_21051_(Attributes.f_22279_) ?: return

        // The modifier UUID is derived from the bear's f_19820_ and the target's UUID, so repeated
        // hits on the same target reuse one modifier instead of stacking. -0.4 with MULTIPLY_TOTAL
        // leaves 60% of total speed, turning 0.1 into 0.06.
        val mod = UUID.nameUUIDFromBytes(
            "mmorpg_infected_bear_slow_${f_19820_}_${target.m_20148_()}".toByteArray(),
        )
        MorpgAttributeHelper.syncTransient(
            speed,
            mod,
            "mmorpg_infected_bear_slow",
            -0.4,
            AttributeModifier.Operation.MULTIPLY_TOTAL,
        )
        // Any older entry for this target is replaced, so each hit pushes expiry to SLOW_TICKS
        // (60) bear ticks from now.
        victimSlows.removeAll { it.targetId == target.m_20148_() }
        victimSlows += VictimSlow(target.m_20148_(), mod, f_19797_ + SLOW_TICKS)
    }

    /**
     * Expiry is counted in the bear's own tick counter, so slows only run out while the bear is
     * ticking. A victim is looked up by UUID on the server, and its modifier is removed before the
     * entry is dropped.
     */
    private fun tickVictimSlows() {
        if (victimSlows.isEmpty()) return
        val lvl = m_9236_() as? ServerLevel
        val it = victimSlows.iterator()
        while (it.hasNext()) {
            val vs = it.next()
            if (f_19797_ >= vs.untilTick) {
                (lvl?.m_8791_(vs.targetId) as? LivingEntity)
                    ?.m_21051_(Attributes.f_22279_)?.m_22120_(vs.modifierId)
                it.remove()
            }
        }
    }

    /**
     * Removes every outstanding slow modifier at once, for death and removal.
     */
    private fun clearVictimSlows() {
        val lvl = m_9236_() as? ServerLevel
        for (vs in victimSlows) {
            (lvl?.m_8791_(vs.targetId) as? LivingEntity)
                ?.m_21051_(Attributes.f_22279_)?.m_22120_(vs.modifierId)
        }
        victimSlows.clear()
    }

    private fun tickBossBar() {
        if (bossEvent.m_8323_()) bossEvent.m_8321_(false)
        if (bossEvent.m_8324_().isNotEmpty()) bossEvent.m_7706_()
    }

    /**
     * Stores m_7949_() of the given position; that position is saved to NBT and reported to
     * BearLairSpawner on death.
     */
    fun setLair(pos: BlockPos) {
        lair = pos.m_7949_()
    }

    fun lairPos(): BlockPos? = lair

    /**
     * Up to 60 attempts scatter single items at random offsets from -8 to 8 on each horizontal
     * axis around the lair, at heightmap surface level. Attempts whose block below fails
     * m_280296_() are wasted. It stops after MAX_CORPSES (14) successful spawns, and does nothing
     * without a lair.
     */
    fun spawnLairCorpses(server: ServerLevel) {
        val center = lair ?: return
        var placed = 0
        repeat(60) {
            if (placed >= MAX_CORPSES) return
            val pos = center.m_7918_(f_19796_.m_188503_(17) - 8, 0, f_19796_.m_188503_(17) - 8)
            val surface = server.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, pos)
            if (!server.m_8055_(surface.m_7495_()).m_280296_()) return@repeat
            // Each spawn picks one of four item kinds with equal odds.
            val stack = when (f_19796_.m_188503_(4)) {
                0 -> ItemStack(Items.f_42583_, 1)
                1 -> ItemStack(Items.f_42454_, 1)
                2 -> ItemStack(Items.f_42500_, 1)
                else -> ItemStack(Items.f_42579_, 1)
            }
            val item = ItemEntity(
                server, surface.m_123341_() + 0.5, surface.m_123342_() + 0.1, surface.m_123343_() + 0.5, stack,
            )
            item.m_32062_()
            item.m_149678_()
            item.m_20331_(true)
            if (server.m_7967_(item)) placed++
        }
    }

    /**
     * Throwing is cancelled without a live target or within NO_REACH_MS (30 s) of the last landed
     * hit, and waits out THROW_CD_MS (20 s) after each throw.
     */
    private fun tickCorpseThrow() {
        val aim = m_5448_() ?: run { corpseAim = null; return }
        if (!aim.m_6084_()) {
            corpseAim = null
            return
        }
        val now = System.currentTimeMillis()

        if (now - lastTargetHitAt < NO_REACH_MS) {
            corpseAim = null
            return
        }

        if (now < corpseThrowReadyAt) return
        // The current aimed item is kept while it is alive and not removed. Otherwise the nearest
        // item entity within CORPSE_SEARCH is chosen, of any kind, not only lair spawns.
        val c = corpseAim?.takeIf { it.m_6084_() && !it.m_213877_() } ?: nearestCorpse() ?: return
        corpseAim = c
        // Farther than 2.4 blocks away, the bear walks to the item at speed 1.15 and tries again
        // next tick. Within reach, the item is discarded and a projectile is thrown in its place.
        if (m_20270_(c) > 2.4) {
            f_21344_.m_26519_(c.m_20185_(), c.m_20186_(), c.m_20189_(), 1.15)
            return
        }

        c.m_146870_()
        corpseAim = null
        corpseThrowReadyAt = now + THROW_CD_MS
        throwCorpse(aim)
    }

    private fun nearestCorpse(): ItemEntity? {
        val box = m_20191_().m_82400_(CORPSE_SEARCH)
        return m_9236_().m_6443_(
            ItemEntity::class.java,
            box,
        ) { it.m_6084_() && !it.m_213877_() }
            .minByOrNull { m_20280_(it) }
    }

    /**
     * The projectile starts 2.3 blocks above the bear's feet and aims at the target's mid-height.
     * Horizontal distance is clamped to at least 1 to avoid dividing by zero.
     */
    private fun throwCorpse(aim: LivingEntity) {
        val lvl = m_9236_() as? ServerLevel ?: return
        val proj = CorpseProjectileEntity(lvl, this)
        proj.m_6034_(m_20185_(), m_20186_() + 2.3, m_20189_())
        val dx = aim.m_20185_() - m_20185_()
        val dz = aim.m_20189_() - m_20189_()
        val horiz = sqrt(dx * dx + dz * dz).coerceAtLeast(1.0)
        val dy = aim.m_20186_() + aim.m_20206_() * 0.5 - (m_20186_() + 2.3)

        // Horizontal speed decays by 0.99 each tick, so reach approaches 44.55 blocks. For 10
        // blocks the loop ends with n = 27. Anything beyond about 44.5 runs the loop to its 300
        // cap.
        val vProj = CORPSE_SPEED.toDouble()
        val drag = 0.99
        var v = vProj
        var dh = 0.0
        var n = 1
        // Число тиков полёта по горизонтали с учётом сопротивления
        while (n < 300 && dh < horiz) {
            v *= drag
            dh += v
            n++
        }
        // Вертикальная скорость подбирается бисекцией
        var lo = -3.0
        // simulateHeight rises with launch speed, so 28 halvings of the -3 to 6 range narrow vy to
        // within about 3.4e-8 of the speed whose height after n ticks equals dy.
        var hi = 6.0
        repeat(28) {
            val mid = (lo + hi) / 2
            if (simulateHeight(n, mid) < dy) lo = mid else hi = mid
        }
        val vy = (lo + hi) / 2
        // Random spread grows with distance, 0.02 to 0.08 per block, and shifts vx and vz each by
        // up to ±spread. At 1 block that is ±0.02 to ±0.08.
        val spread = (0.02 + f_19796_.m_188500_() * 0.06) * horiz

        val vx = dx / horiz * vProj + (f_19796_.m_188500_() - 0.5) * spread * 2
        val vz = dz / horiz * vProj + (f_19796_.m_188500_() - 0.5) * spread * 2
        proj.m_20256_(Vec3(vx, vy, vz))
        proj.f_19812_ = true
        lvl.m_7967_(proj)
        lvl.m_5594_(null, m_20183_(), SoundEvents.f_12600_, SoundSource.HOSTILE, 1f, 0.7f)
    }

    /**
     * Steps vertical motion: multiply by 0.99, subtract 0.03, add to height. Ticks are clamped to
     * 1 to 300 to match the horizontal estimate.
     */
    private fun simulateHeight(ticks: Int, vy: Double): Double {
        var v = vy
        var h = 0.0
        val steps = ticks.coerceIn(1, 300)
        repeat(steps) {
            v = (v * 0.99) - 0.03
            h += v
        }
        return h
    }

    private fun refreshAction() {
        // Priority is smash, then climb, then f_20911_, then idle. The stun has no action value of
        // its own, so on the tick a smash ends the action drops to one of the others.
        val action = when {
            smashTicks > 0 -> ACTION_SMASH
            f_19804_.m_135370_(CLIMBING)!! -> ACTION_CLIMB
            f_20911_ -> ACTION_ATTACK
            else -> ACTION_IDLE
        }
        // Synced values are written only when they differ, which avoids a resync every tick.
        if (f_19804_.m_135370_(ACTION) != action) f_19804_.m_135381_(ACTION, action)
        val tick = if (action == ACTION_SMASH) smashAnimTick else 0
        if (f_19804_.m_135370_(ACTION_TICK) != tick) f_19804_.m_135381_(ACTION_TICK, tick)
    }

    override fun m_7380_(tag: CompoundTag) {
        super.m_7380_(tag)
        // The lair is saved as three ints and only when set. Loading restores it only if LairX is
        // present.
        lair?.let {
            tag.m_128405_("LairX", it.m_123341_())
            tag.m_128405_("LairY", it.m_123342_())
            tag.m_128405_("LairZ", it.m_123343_())
        }
    }

    override fun m_7378_(tag: CompoundTag) {
        super.m_7378_(tag)
        if (tag.m_128441_("LairX")) {
            lair = BlockPos(tag.m_128451_("LairX"), tag.m_128451_("LairY"), tag.m_128451_("LairZ"))
        }
    }

    /**
     * While the target is above and in reach, this goal repeatedly paths to the target's
     * horizontal position at the bear's own height, so the bear presses into the wall below the
     * target.
     */
    private class BearClimbToTargetGoal(private val bear: InfectedBearEntity) : Goal() {
        private var repath = 0

        /**
         * Starts and continues only while unlocked, with a live target above.
         */
        override fun m_8036_(): Boolean = !bear.isActionLocked() && bear.targetAbove() && bear.m_5448_()?.m_6084_() == true

        override fun m_8045_(): Boolean = m_8036_()

        override fun m_8056_() {
            repath = 0
        }

        override fun m_8041_() {
            bear.f_21344_.m_26573_()
        }

        override fun m_8037_() {
            val t = bear.m_5448_() ?: return
            bear.f_21365_.m_24960_(t, 30f, 30f)
            // Post-decrement makes repath run on the tick after 10 skipped ticks. Right after
            // start, repath is 0, so the first tick paths immediately.
            if (repath-- > 0) return
            bear.f_21344_.m_26519_(t.m_20185_(), bear.m_20186_(), t.m_20189_(), CLIMB_PRESS_SPEED)
            repath = CLIMB_PRESS_REPATH_TICKS
        }
    }

    /**
     * Freezes movement inputs while locked. Otherwise, after normal movement, it adds CLIMB_SPEED
     * upward each tick while colliding horizontally, moving to a goal and flagged as climbing.
     */
    private class BearClimbMoveControl(private val bear: InfectedBearEntity) : MoveControl(bear) {
        override fun m_8126_() {
            if (bear.isActionLocked()) {
                bear.f_20902_ = 0f
                bear.f_20901_ = 0f
                return
            }
            super.m_8126_()
            if (bear.isActionLocked()) return
            if (bear.f_19862_ && f_24981_ == MoveControl.Operation.MOVE_TO && bear.isClimbingWall()) {
                bear.m_20256_(bear.m_20184_().m_82520_(0.0, CLIMB_SPEED, 0.0))
            }
        }
    }

    /**
     * Melee with speed 1.15 that yields to the action lock. The actual hit, cooldown and shield
     * handling live in m_7327_.
     */
    private class BearAttackGoal(private val bear: InfectedBearEntity) : MeleeAttackGoal(bear, 1.15, true) {
        override fun m_8036_(): Boolean = !bear.isActionLocked() && super.m_8036_()

        override fun m_8045_(): Boolean = !bear.isActionLocked() && super.m_8045_()

        /**
         * The cooldown is checked here and again inside m_7327_, which also stamps lastAttackAt,
         * so the swing happens only when a hit will be attempted.
         */
        override fun m_6739_(enemy: LivingEntity, distToEnemySqr: Double) {
            if (bear.isActionLocked()) return
            if (distToEnemySqr > m_6639_(enemy)) return
            if (System.currentTimeMillis() - bear.lastAttackAt < ATTACK_INTERVAL_MS) return
            bear.m_6674_(InteractionHand.MAIN_HAND)
            bear.m_7327_(enemy)
        }

        /**
         * Reach is VISUAL_REACH_HEIGHT plus half the enemy's width, returned squared. A 0.6-wide
         * enemy gives 3.1, so 9.61.
         */
        override fun m_6639_(enemy: LivingEntity): Double {
            val reach = VISUAL_REACH_HEIGHT + enemy.m_20205_() * 0.5
            return reach * reach
        }
    }

    companion object {
        /**
         * Synced accessors registered against this class; they are read through action(),
         * actionTick() and isClimbingWall().
         */
        private val ACTION: EntityDataAccessor<Int> =
            SynchedEntityData.m_135353_(InfectedBearEntity::class.java, EntityDataSerializers.f_135028_)
        private val ACTION_TICK: EntityDataAccessor<Int> =
            SynchedEntityData.m_135353_(InfectedBearEntity::class.java, EntityDataSerializers.f_135028_)
        private val CLIMBING: EntityDataAccessor<Boolean> =
            SynchedEntityData.m_135353_(InfectedBearEntity::class.java, EntityDataSerializers.f_135035_)

        const val ACTION_IDLE = 0
        const val ACTION_ATTACK = 1
        const val ACTION_SMASH = 2
        const val ACTION_CLIMB = 3

        const val COLLIDE_WIDTH = 1.45

        const val COLLIDE_HEIGHT = 2.05

        const val HITBOX_WIDTH = 1.45f
        const val HITBOX_HEIGHT = 2.05f

        const val MODEL_SCALE = 1.3f

        const val EYE_HEIGHT = 1.72f

        const val VISUAL_REACH_HEIGHT = 2.8
        /**
         * The 339.99 and 340 values in tickRampage are tied to this maximum health.
         */
        const val MAX_HEALTH = 340.0

        const val ATTACK_DAMAGE = 42f
        const val ATTACK_INTERVAL_MS = 1500L

        const val NO_REACH_MS = 30_000L

        const val THROW_CD_MS = 20_000L

        const val CORPSE_SEARCH = 26.0

        const val MAX_CORPSES = 14

        const val CORPSE_SPEED = 0.45f

        const val CORPSE_GRAVITY = 0.03

        const val XP_REWARD = 120

        const val SHIELD_COOLDOWN_TICKS = 200

        const val MAX_BREAK_PER_BITE = 12

        const val SMASH_ANIM_TICKS = 10
        const val STUN_TICKS = 10
        const val SLOW_TICKS = 60

        const val PHASE_HP_RATIO = 0.35f

        const val RAMPAGE_HEAL = 40f
        const val RAMPAGE_INTERVAL_TICKS = 20

        const val COMBAT_TIMEOUT_TICKS = 200

        const val BOSS_BAR_RANGE = 48.0

        const val OBSIDIAN_HARDNESS = 50.0f

        const val CLIMB_SPEED = 0.4

        const val ABOVE_MIN_HEIGHT = 1.25

        const val ABOVE_REACH = 6.0

        const val CLIMB_PRESS_SPEED = 1.2
        const val CLIMB_PRESS_REPATH_TICKS = 10

        const val CLIMB_STUCK_TICKS = 8

        /**
         * Targets only live entities. Other bears and CrystalGolemEntity are excluded, players
         * count only when both m_5833_() and m_7500_() are false, and anything else is decided by
         * m_142066_().
         */
        fun isBearTarget(victim: LivingEntity): Boolean {
            if (!victim.m_6084_()) return false
            return when (victim) {

                is InfectedBearEntity, is CrystalGolemEntity -> false
                is Player -> !victim.m_5833_() && !victim.m_7500_()
                else -> victim.m_142066_()
            }
        }

        /**
         * Base monster attributes with MAX_HEALTH, ATTACK_DAMAGE and four more fixed values. This
         * supplier has to be registered for the entity type before any instance is created.
         */
        fun attributes(): AttributeSupplier = Monster.m_33035_()
            .m_22268_(Attributes.f_22276_, MAX_HEALTH)
            .m_22268_(Attributes.f_22281_, ATTACK_DAMAGE.toDouble())
            .m_22268_(Attributes.f_22279_, 0.275)
            .m_22268_(Attributes.f_22277_, 40.0)
            .m_22268_(Attributes.f_22284_, 6.0)
            .m_22268_(Attributes.f_22278_, 1.0)
            .m_22265_()
    }
}
