/*
 * A boss mob that runs a staged fight: it sleeps in place until a player comes within range or it
 * takes damage, plays a wake-up clip, and then on every AI tick picks a target, counts down its
 * cooldowns and starts at most one action. Each action's hit frames come from a tick counter
 * scaled by a playback percentage. The `anim` field is the shared state: most routines refuse to
 * start while it is not ANIM_NONE, and setAnim copies it, with the tick and speed, into synched
 * entity data that animClip reads back. Health thresholds move the knight through three phases,
 * and the third opens with a locked transition that summons souls, absorbs them for health and
 * then runs a fixed combo. Rage mode, challenge mode and the number of nearby players scale
 * health, damage, speed and cooldowns.
 */
package ru.renvovia.mmorpg.core.entity

import java.util.EnumSet
import java.util.UUID
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin
import kotlin.math.sqrt
import net.minecraft.core.BlockPos
import net.minecraft.core.particles.ParticleTypes
import net.minecraft.nbt.CompoundTag
import net.minecraft.network.chat.Component
import net.minecraft.network.syncher.EntityDataSerializers
import net.minecraft.network.syncher.SynchedEntityData
import net.minecraft.server.level.ServerBossEvent
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.sounds.SoundEvents
import net.minecraft.sounds.SoundSource
import net.minecraft.world.BossEvent
import net.minecraft.world.InteractionHand
import net.minecraft.world.damagesource.DamageSource
import net.minecraft.world.damagesource.DamageTypes
import net.minecraft.world.entity.Entity
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.Mob
import net.minecraft.world.entity.MobSpawnType
import net.minecraft.world.entity.MoverType
import net.minecraft.world.entity.PathfinderMob
import net.minecraft.world.entity.TamableAnimal
import net.minecraft.world.entity.ai.attributes.AttributeSupplier
import net.minecraft.world.entity.ai.attributes.Attributes
import net.minecraft.world.entity.ai.goal.FloatGoal
import net.minecraft.world.entity.ai.goal.Goal
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal
import net.minecraft.world.entity.animal.IronGolem
import net.minecraft.world.entity.monster.Zombie
import net.minecraft.world.entity.npc.AbstractVillager
import net.minecraft.world.entity.player.Player
import net.minecraft.world.entity.projectile.EvokerFangs
import net.minecraft.world.entity.projectile.Projectile
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.Items
import net.minecraft.world.item.ShieldItem
import net.minecraft.world.level.Level
import net.minecraft.world.phys.AABB
import net.minecraft.world.phys.Vec3
import ru.renvovia.mmorpg.core.ability.impl.PaladinAbility
import ru.renvovia.mmorpg.core.achievements.MorpgAchievements
import ru.renvovia.mmorpg.core.arterium.ArteriumArmor
import ru.renvovia.mmorpg.core.classsystem.MorpgStun
import ru.renvovia.mmorpg.core.combat.MorpgArmor
import ru.renvovia.mmorpg.core.combat.MorpgDamage
import ru.renvovia.mmorpg.core.data.MorpgCapabilities
import ru.renvovia.mmorpg.core.items.ReinforcedShield
import ru.renvovia.mmorpg.core.items.hotbar.HotbarAbilities
import ru.renvovia.mmorpg.core.network.MorpgNetworking
import ru.renvovia.mmorpg.core.party.MorpgPartyManager
import ru.renvovia.mmorpg.core.registry.ModItems
import ru.renvovia.mmorpg.core.world.ColosseumArenas

class FadedKnightEntity(type: EntityType<out FadedKnightEntity>, level: Level) : PathfinderMob(type, level) {

    /**
     * Phase is 1 to 3 and is set only by tickPhases from health fractions. The two Started flags
     * latch, so each threshold fires once even if health later rises above it again.
     */
    private var phase = 1
    private var phase2Started = false
    private var phase3Started = false

    /**
     * Current action id, one of the ANIM_* constants; ANIM_NONE means idle and free to choose a
     * new action. animTick counts AI ticks since setAnim last reset it.
     */
    private var anim = ANIM_NONE
    private var animTick = 0
    /**
     * Base playback percent for generic clips: 100 until phase 3 raises it to 120. setAnim sends
     * animSpeed of this value, and actions with their own playback overwrite it afterwards.
     */
    private var animSpeedPct = 100
    /**
     * All cooldowns below are in AI ticks. They count down once per awake, non-transition AI tick
     * in m_8024_ and gate the action choice when they reach zero.
     */
    private var attackCd = 0
    private var slashCd = 0
    private var cast3Cd = 0
    private var cast4Cd = 0
    /**
     * cast4Stage is 0 when idle and 1 to 4 during the cast, as tickCast4 describes. During stage 2
     * cast4ChannelDamage sums what noteChannelDamage reports, and cast4Pos is the spot the knight
     * is pinned to for the whole cast.
     */
    private var cast4Stage = 0
    private var cast4ChannelDamage = 0f
    private var cast4Pos: Vec3 = Vec3.f_82478_
    /**
     * Radius of the shrinking particle ring drawn by cast4Pull. It starts at cast4PullRadius and
     * never goes below 0.4.
     */
    private var cast4RingRadius = 0.0
    private var cast4Ticks = 0
    /**
     * Playback percent for the cast3 clip, computed once in beginCast3 from animSpeedPct.
     */
    private var cast3Playback = 100
    private var ragemode = false
    private var challengemode = false
    /**
     * The weak-spot streak belongs to one player at a time. A hit from another player restarts it,
     * and any hit that is not a weak spot zeroes it.
     */
    private var weakStreakPlayer: UUID? = null
    private var weakStreakDamage = 0f
    /**
     * Guards the second hit frame of cast3; hitDone guards the first.
     */
    private var hit2Done = false

    /**
     * hitDone makes each action deal its damage once. slashStart and slashDir are captured when
     * the slash begins, so the damage lane is measured from where the dash started and not from
     * where the knight ended up.
     */
    private var hitDone = false
    private var slashStart: Vec3 = Vec3.f_82478_
    private var slashDir: Vec3 = Vec3.f_82478_
    private var slashTravelled = 0.0
    private var slashPlayback = 100

    /**
     * Telekinesis stages: 0 idle, 1 range check, 2 lift, 3 hold, 4 pull, 5 landed and waiting for
     * TK_LEN. tkStartY is the target's Y when it was grabbed, and the lift and pull are measured
     * from it.
     */
    private var tkStage = 0
    private var tkTicks = 0
    private var tkTarget: LivingEntity? = null
    private var tkCd = 0
    private var tkStartY = 0.0
    private var tkPullFrom: Vec3 = Vec3.f_82478_
    /**
     * Counts, per player UUID, the consecutive AI ticks the player stayed more than 5 blocks away.
     * kiteTarget needs 300, which is 15 seconds at the 20 ticks per second this class uses
     * throughout.
     */
    private val kiteTrack = HashMap<UUID, Int>()

    /**
     * bsImmune holds, per player, the ticks left before that player can be picked for a backstab
     * again. bsVictim is the player chosen when the backstab starts, and it is hit later at the
     * clip's hit frame.
     */
    private var bsCd = 0
    private var bsVictim: Player? = null
    private val bsImmune = HashMap<UUID, Int>()

    /**
     * stunStage 0 is idle, 1 is windup and 2 means the waves have been released. waves holds the
     * moving wave fronts, which tickWaves advances even after the stun clip ends.
     */
    private var stunStage = 0
    private var stunTicks = 0
    private var stunCd = 0
    private val waves = ArrayList<WaveState>()

    /**
     * Fields of the phase 3 opening combo. comboStep 1 to 5 are its steps and 0 means no combo.
     * comboActive applies COMBO_DAMAGE_MULT to outgoing damage, and comboWait counts the chase
     * ticks of step 3.
     */
    private var comboStep = 0
    private var comboTicks = 0
    /**
     * Number of living, eligible players within CROWD_RADIUS, clamped to 1..CROWD_MAX_PLAYERS. It
     * is refreshed every 20 ticks and drives the crowd health and damage bonuses.
     */
    private var crowdPlayers = 1
    private var comboActive = false
    private var comboAim: LivingEntity? = null
    private var comboWait = 0

    /**
     * Boss bar shown to nearby players while the knight is engaged.
     */
    private val bossEvent = ServerBossEvent(
        Component.m_237115_("entity.dispersion.faded_knight"),
        BossEvent.BossBarColor.PURPLE,
        BossEvent.BossBarOverlay.PROGRESS
    )
    /**
     * Last progress fraction sent to the bar. -1 never matches a real fraction, so the next
     * engaged tick always sends a fresh value.
     */
    private var barProgress = -1f

    /**
     * soulWaveTimer counts toward the next soul wave, pendingSouls is how many are still to spawn
     * one by one, and summonBatch tracks the living souls of the current wave. soulWaveBlocked
     * marks that a wave was held back because too many souls were still alive.
     */
    private var soulWaveTimer = 0
    private var pendingSouls = 0
    private var soulSpawnDelay = 0
    private val summonBatch = ArrayList<RestlessSpiritEntity>()
    private var soulWaveBlocked = false
    /**
     * State of the phase 3 transition. transitionTicks drives its timeline, soulsKilled and
     * healthBonus record what the souls gave, and transitionPos is where the knight is pinned
     * during it.
     */
    private var transitionTicks = 0
    private var soulsKilled = 0
    private var healthBonus = 0f
    private var transitionPos: Vec3 = Vec3.f_82478_
    /**
     * lastDamageType and sameTypeStreak track runs of one damage category ("pure", "magic" or
     * "physical") for streakResist.
     */
    private var lastDamageType = ""
    private var sameTypeStreak = 0
    /**
     * Projectile shield cycle: shieldLeft counts ticks while the shield is up and shieldPause
     * counts ticks while it is down.
     */
    private var projectileShield = false
    private var shieldLeft = 0
    private var shieldPause = SHIELD_PAUSE
    /**
     * Consecutive hits from behind, per attacker UUID.
     */
    private val backHits = HashMap<UUID, Int>()

    /**
     * Sleep state. wakeTicks above 0 means the wake clip is playing, provokerId is whoever woke
     * the knight, and restYaw is the yaw held while asleep, captured once per sleep through
     * restCaptured.
     */
    private var dormant = false
    private var wakeTicks = 0
    private var provokerId: UUID? = null
    private var restYaw = 0f
    private var restCaptured = false
    /**
     * Yaw captured when the slash starts. lockLook holds it during the windup.
     */
    private var slashYaw = 0f

    private var arenaCenter: BlockPos? = null
    /**
     * Consecutive AI ticks without a living target. tickArenaAggro puts the knight back to sleep
     * once this reaches AGGRO_LOST_TICKS.
     */
    private var noTargetTicks = 0

    /**
     * The knight starts dormant, so its first AI ticks go to tickDormant.
     */
    init {
        f_21364_ = 9000
        m_274367_(1.0f)
        dormant = true
    }

    /**
     * Registers the five synched values with their starting defaults. These are the values that
     * setAnim, tickPhases and setShield later update.
     */
    override fun m_8097_() {
        super.m_8097_()
        f_19804_.m_135372_(DATA_ANIM, 0)
        f_19804_.m_135372_(DATA_ANIM_TICK, 0)
        f_19804_.m_135372_(DATA_ANIM_SPEED, 100)
        f_19804_.m_135372_(DATA_PHASE, 1)
        f_19804_.m_135372_(DATA_SHIELD, false)
    }

    /**
     * Returns the clip name and the time within it in seconds, or null when idle and nearly still.
     * Time is ticks / 20 × speed: for example, tick 10 at speed 140 gives 0.7 s. The waiting clip
     * loops modulo WAIT_CLIP_LEN, so tick 100 at speed 25 gives 1.25 s. The partial tick smooths
     * the value between ticks.
     */
    fun animClip(partial: Float): Pair<String, Float>? {
        val id = f_19804_.m_135370_(DATA_ANIM)
        val speed = f_19804_.m_135370_(DATA_ANIM_SPEED) / 100f
        val tick = f_19804_.m_135370_(DATA_ANIM_TICK) + partial
        return when (id) {
            ANIM_NONE -> {
                // When idle, f_267362_ decides whether to return null or a walking time: its
                // position × WALK_PHASE_TO_SECONDS, wrapped to the 0.75 s clip.
                if (f_267362_.m_267711_(partial) <= 0.05f) null
                else Pair("animation.mmorpg.faded_knight.walking", f_267362_.m_267590_(partial) * WALK_PHASE_TO_SECONDS % WALK_CLIP_LEN)
            }
            ANIM_WAITING -> Pair("animation.mmorpg.faded_knight.waiting", (tick / 20f * speed) % WAIT_CLIP_LEN)
            else -> {
                val name = when (id) {
                    ANIM_ATTACK1 -> "attack1"
                    ANIM_ATTACK2 -> "attack2"
                    ANIM_SLASH -> "slash"
                    ANIM_TRANSITION -> "stage3perehod"
                    ANIM_WAITING -> "waiting"
                    ANIM_AWAKE -> "awake"
                    ANIM_CAST3 -> "cast3"
                    ANIM_CAST4_S1 -> "cast4stage1"
                    ANIM_CAST4_S2 -> "cast4stage2"
                    ANIM_CAST4_S3 -> "cast4stage3"
                    ANIM_CAST6 -> "cast6"
                    ANIM_STUN -> "stun"
                    ANIM_TELEKINESIS -> "telekinesis"
                    else -> "walking"
                }
                // Action clips do not wrap; the time keeps growing until the action ends and the
                // id changes.
                Pair("animation.mmorpg.faded_knight.$name", tick / 20f * speed)
            }
        }
    }

    /**
     * Reads the local anim field, not the synched copy.
     */
    fun transitionActive(): Boolean = anim == ANIM_TRANSITION

    /**
     * Reads the synched phase, so it gives the same answer wherever the entity data has been
     * received.
     */
    fun phaseNumber(): Int = f_19804_.m_135370_(DATA_PHASE)

    fun isRagemode(): Boolean = ragemode

    fun isChallengemode(): Boolean = challengemode

    /**
     * With both modes on, cooldowns, cast4 channel time and the backstab and telekinesis cooldowns
     * are halved, cast4 pull range and strength grow, and the knight keeps full speed during most
     * actions.
     */
    private val bothModes: Boolean get() = ragemode && challengemode

    /**
     * For example, CAST3_CD of 160 ticks becomes 80 ticks with both modes on.
     */
    private fun cast3CdTicks(): Int = if (bothModes) CAST3_CD / 2 else CAST3_CD

    private fun cast4CdTicks(): Int = if (bothModes) CAST4_CD / 2 else CAST4_CD

    private fun slashCdTicks(phase: Int): Int {
        val base = if (phase >= 3) SLASH_CD_PHASE3 else SLASH_CD
        return if (bothModes) base / 2 else base
    }

    /**
     * CAST4_CHANNEL_LEN of 5.0 seconds gives 100 ticks, or 50 ticks with both modes on.
     */
    private fun cast4ChannelTicks(): Int {
        val full = (CAST4_CHANNEL_LEN * 20).toInt()
        return if (bothModes) full / 2 else full
    }

    /**
     * 25 blocks normally, 31.25 blocks with both modes on.
     */
    private fun cast4PullRadius(): Double = CAST4_PULL_RADIUS * (if (bothModes) 1.25 else 1.0)

    private fun cast4PullMult(): Double = if (bothModes) 1.5 else 1.0

    /**
     * Does nothing if rage is already on. Otherwise it reapplies speed at once so RAGE_SPEED_MULT
     * takes effect without waiting for the next applySpeed.
     */
    fun activateRagemode() {
        if (ragemode) return
        ragemode = true
        m_9236_().m_5594_(null, m_20183_(), SoundEvents.f_12363_, m_5720_(), 1.3f, 0.5f)
        applySpeed()
    }

    fun toggleRagemode() {
        if (ragemode) {
            ragemode = false
            m_9236_().m_5594_(null, m_20183_(), SoundEvents.f_12360_, m_5720_(), 1.0f, 1.0f)
            applySpeed()
        } else {
            activateRagemode()
        }
    }

    /**
     * Raises the max-health attribute to maxHealthNow, which doubles while challengemode is set,
     * and then fills current health to the new maximum.
     */
    fun activateChallengemode() {
        if (challengemode) return
        challengemode = true
        m_21051_(Attributes.f_22276_)?.m_22100_(maxHealthNow())
        m_21153_(m_21233_())
        m_9236_().m_5594_(null, m_20183_(), SoundEvents.f_12563_, m_5720_(), 1.2f, 0.7f)
    }

    /**
     * Turning it off recomputes max health without the doubling and clamps current health down if
     * it now exceeds the maximum. Turning it on goes through activateChallengemode.
     */
    fun toggleChallengemode() {
        if (challengemode) {
            challengemode = false
            m_21051_(Attributes.f_22276_)?.m_22100_(maxHealthNow())
            if (m_21223_() > m_21233_()) m_21153_(m_21233_())
            m_9236_().m_5594_(null, m_20183_(), SoundEvents.f_12556_, m_5720_(), 1.0f, 1.3f)
        } else {
            activateChallengemode()
        }
    }

    /**
     * The multipliers stack. For example, rage, challenge and an active combo give 1.6 × 2 × 0.7 =
     * 2.24.
     */
    private fun damageOutMult(): Float = (if (ragemode) RAGE_DAMAGE_MULT else 1f) * (if (challengemode) 2f else 1f) * (if (comboActive) COMBO_DAMAGE_MULT else 1f)

    private fun speedMult(): Double = if (ragemode) RAGE_SPEED_MULT else 1.0

    /**
     * Rage speeds clips up by 1.4×, for example 100 to 140 or 150 to 210, but never while a cast4
     * clip is current. The check uses the anim in place at the time of the call, so callers invoke
     * it after setAnim.
     */
    private fun animSpeed(raw: Int): Int {
        if (!ragemode) return raw
        if (anim == ANIM_CAST4_S1 || anim == ANIM_CAST4_S2 || anim == ANIM_CAST4_S3) return raw
        return (raw * RAGE_ANIM_MULT).toInt()
    }

    /**
     * Takes the flat vector from the attacker to the knight and dots its unit form with the
     * knight's flat facing. A value above 0.9397 means the attacker is almost straight behind. For
     * example, directly behind gives 1.0 and directly beside gives 0. An attacker at the same X
     * and Z returns false.
     */
    fun isWeakSpotHit(attacker: Entity): Boolean {
        val dirToKnight = m_20182_().m_82546_(attacker.m_20182_())
        val dx = dirToKnight.f_82479_
        val dz = dirToKnight.f_82481_
        if (dx * dx + dz * dz < 1.0e-6) return false
        val look = lookFlat()
        val dot = (look.f_82479_ * dx + look.f_82481_ * dz) / sqrt(dx * dx + dz * dz)
        return dot > 0.9397
    }

    /**
     * Adds weak-spot damage to the current player's streak. If one player lands weak-spot damage
     * totalling half of max health without an ordinary hit in between (400 at 800 max), rage turns
     * on, but only in phases 1 and 2. The streak then restarts.
     */
    fun noteKnightHit(attacker: Player?, weakSpot: Boolean, amount: Float) {
        if (attacker == null || amount <= 0f) return
        if (weakStreakPlayer != attacker.m_20148_()) {
            weakStreakPlayer = attacker.m_20148_()
            weakStreakDamage = 0f
        }
        weakStreakDamage = if (weakSpot) weakStreakDamage + amount else 0f
        if (weakSpot && weakStreakDamage >= m_21233_() * RAGE_WEAK_STREAK_HP && phase <= 2 && !ragemode) {
            activateRagemode()
            weakStreakDamage = 0f
        }
    }

    /**
     * 7.5 blocks before phase 3 and 10 in it. slashMax reuses this as the upper bound for starting
     * a slash.
     */
    private fun slashReach(phase: Int): Double =
        if (phase >= 3) SLASH_REACH_PHASE3 else SLASH_REACH_PHASE2

    private fun slashMax(phase: Int): Double = slashReach(phase)

    /**
     * Answers false regardless of the distance passed in.
     */
    override fun m_6785_(distanceToClosestPlayer: Double): Boolean = false

    fun projectileShieldActive(): Boolean = f_19804_.m_135370_(DATA_SHIELD)

    /**
     * The first damage taken while asleep and not already waking starts the wake countdown and
     * records the causing entity, or failing that the direct one, as the provoker. It then counts
     * consecutive hits from the same player from behind (flat dot below -0.25). The fourth such
     * hit calls m_6710_ with that player and clears the count, and a hit from the front clears it
     * too. The damage always continues to super.
     */
    override fun m_6469_(source: DamageSource, amount: Float): Boolean {
        if (dormant && wakeTicks == 0) {
            wakeTicks = WAKE_TICKS
            provokerId = source.m_7639_()?.m_20148_() ?: source.m_7640_()?.m_20148_()
            if (!m_9236_().f_46443_) {
                m_9236_().m_5594_(null, m_20183_(), SoundEvents.f_12563_, m_5720_(), 0.8f, 1.4f)
            }
        }
        val attacker = source.m_7639_() as? Player
        if (attacker != null && !m_9236_().f_46443_) {
            val to = attacker.m_20182_().m_82546_(m_20182_())
            val look = m_20154_()
            val flatTo = Vec3(to.f_82479_, 0.0, to.f_82481_)
            val flatLook = Vec3(look.f_82479_, 0.0, look.f_82481_)
            val behind = flatTo.m_82556_() > 1.0e-4 && flatLook.m_82556_() > 1.0e-4 && flatTo.m_82541_().m_82526_(flatLook.m_82541_()) < -0.25
            if (behind) {
                val n = (backHits[attacker.m_20148_()] ?: 0) + 1
                backHits[attacker.m_20148_()] = n
                if (n > 3) {
                    m_6710_(attacker)
                    backHits.remove(attacker.m_20148_())
                }
            } else {
                backHits.remove(attacker.m_20148_())
            }
        }
        return super.m_6469_(source, amount)
    }

    private fun isPlayerRelated(source: DamageSource): Boolean {
        val direct = source.m_7640_()
        if (direct is Player) return true
        val owner = source.m_7639_()
        if (owner is Player) return true
        if (owner is TamableAnimal && owner.m_269323_() is Player) return true
        if (owner is Mob && owner.m_5448_() is Player) return true
        return false
    }

    /**
     * Resolves the stored UUID in the server level. It forgets the provoker for good if the entity
     * is gone, not alive, the knight itself, or more than 48 blocks away, so later calls return
     * null at once.
     */
    private fun provoker(): LivingEntity? {
        val id = provokerId ?: return null
        val e = (m_9236_() as? ServerLevel)?.m_8791_(id) as? LivingEntity
        if (e == null || !e.m_6084_() || e === this) {
            provokerId = null
            return null
        }
        if (m_20280_(e) > PROVOKER_RANGE * PROVOKER_RANGE) {
            provokerId = null
            return null
        }
        return e
    }

    /**
     * Ignores damage during the transition, during cast4 stage 1 and, while the shield is up, from
     * projectiles. The DamageTypes.f_286979_ check comes first, so that type is never ignored by
     * this override.
     */
    override fun m_6673_(source: DamageSource): Boolean {
        if (source.m_276093_(DamageTypes.f_286979_)) return false
        if (anim == ANIM_TRANSITION) return true
        if (cast4Stage == 1) return true
        if (projectileShield && source.m_7640_() is Projectile) return true
        return super.m_6673_(source)
    }

    /**
     * False only while the phase 3 transition plays.
     */
    override fun m_6094_(): Boolean = anim != ANIM_TRANSITION

    /**
     * HuntGoal at priority 1 handles chasing and facing the target. Strolling and player-looking
     * sit at lower priorities.
     */
    override fun m_8099_() {
        f_21345_.m_25352_(0, FloatGoal(this))
        f_21345_.m_25352_(1, HuntGoal())
        f_21345_.m_25352_(6, WaterAvoidingRandomStrollGoal(this, 0.6))
        f_21345_.m_25352_(8, LookAtPlayerGoal(this, Player::class.java, 16.0f))
    }

    /**
     * What the knight will pick as a target: living players for whom neither m_5833_ nor m_7500_
     * is true, plus iron golems, villagers and zombies. Souls and other knights are always
     * excluded.
     */
    private fun prey(e: LivingEntity): Boolean {
        if (!e.m_6084_() || e === this) return false
        if (e is RestlessSpiritEntity || e is FadedKnightEntity) return false
        if (e is Player) return !e.m_5833_() && !e.m_7500_()
        return e is IronGolem || e is AbstractVillager || e is Zombie
    }

    /**
     * What attacks can damage: any living entity except souls, other knights and players excluded
     * by the same two flags. This is wider than prey, so bystander mobs in a swing are hit too.
     */
    private fun hittable(e: LivingEntity): Boolean {
        if (!e.m_6084_() || e === this) return false
        if (e is RestlessSpiritEntity || e is FadedKnightEntity) return false
        if (e is Player) return !e.m_5833_() && !e.m_7500_()
        return true
    }

    private fun busy(): Boolean = anim != ANIM_NONE

    /**
     * Targets in priority order: the provoker, then the nearest eligible player within AGGRO, then
     * the current non-player prey if it is still within MOB_AGGRO and passes m_142582_, then the
     * closest such mob. When nothing qualifies, the target is set to null.
     */
    private fun acquireTarget() {
        provoker()?.let {
            if (m_5448_() !== it) m_6710_(it)
            return
        }
        nearestPlayer()?.let {
            if (m_5448_() !== it) m_6710_(it)
            return
        }
        val cur = m_5448_()
        if (cur != null && prey(cur) && cur !is Player && m_20280_(cur) <= MOB_AGGRO * MOB_AGGRO && m_142582_(cur)) return
        val box = m_20191_().m_82400_(MOB_AGGRO)
        val mob = m_9236_().m_6443_(LivingEntity::class.java, box) {
            it !is Player && prey(it) && m_20280_(it) <= MOB_AGGRO * MOB_AGGRO && m_142582_(it)
        }.minByOrNull { it.m_20280_(this) }
        m_6710_(mob)
    }

    /**
     * Keeps the current player target while it is still valid and in range, so the knight does not
     * flip between players at similar distances. Otherwise it takes the closest.
     */
    private fun nearestPlayer(): Player? {
        val range = AGGRO * AGGRO
        val cur = m_5448_()
        if (cur is Player && prey(cur) && m_20280_(cur) <= range) return cur
        val box = m_20191_().m_82400_(AGGRO.toDouble())
        return m_9236_().m_6443_(Player::class.java, box) {
            prey(it) && m_20280_(it) <= range
        }.minByOrNull { it.m_20280_(this) }
    }

    /**
     * Clears a leftover waiting clip once awake. After 100 consecutive AI ticks without a living
     * target, it puts the knight back to sleep.
     */
    private fun tickArenaAggro() {
        if (dormant) return
        if (anim == ANIM_WAITING && wakeTicks == 0) setAnim(ANIM_NONE)
        val has = m_5448_()?.m_6084_() == true
        if (has) {
            noTargetTicks = 0
            return
        }
        noTargetTicks++
        if (noTargetTicks < AGGRO_LOST_TICKS) return
        noTargetTicks = 0
        resetToSleep()
    }

    /**
     * Order matters here. Sleep and the transition return before targeting, and tickPhases can
     * start the transition mid-tick. Every path ends with applySpeed and super so speed and goals
     * stay current.
     */
    override fun m_8024_() {
        // While asleep or waking, nothing else runs, including cooldowns and soul waves.
        if (tickDormant()) { super.m_8024_(); return }
        if (anim == ANIM_TRANSITION) { tickTransition(); super.m_8024_(); return }
        acquireTarget()
        // Crowd scaling is refreshed once a second, on ticks divisible by 20.
        if (f_19797_ % 20 == 0) refreshCrowdScaling()
        tickArenaAggro()
        tickPhases()
        // Checked again because tickPhases may have just started the transition on this tick.
        if (anim == ANIM_TRANSITION) { tickTransition(); super.m_8024_(); return }
        if (attackCd > 0) attackCd--
        if (slashCd > 0) slashCd--
        if (cast3Cd > 0) cast3Cd--
        if (cast4Cd > 0) cast4Cd--
        if (tkCd > 0) tkCd--
        if (bsCd > 0) bsCd--
        if (stunCd > 0) stunCd--
        if (bsImmune.isNotEmpty()) {
            // Counts each player's backstab immunity down and drops it at zero, so the map only
            // holds players who are still immune.
            val it = bsImmune.entries.iterator()
            while (it.hasNext()) { val e = it.next(); e.setValue(e.value - 1); if (e.value <= 0) it.remove() }
        }
        // Players within the AGGRO box who are more than 5 blocks away gain one tick of kiting;
        // closer players, or every player while the knight sleeps, reset to 0.
        val kiteBox = m_20191_().m_82400_(AGGRO.toDouble())
        val kiteSeen = HashSet<UUID>()
        for (p in m_9236_().m_45976_(Player::class.java, kiteBox)) {
            if (!p.m_6084_() || p.m_5833_() || p.m_7500_()) continue
            kiteSeen.add(p.m_20148_())
            if (!dormant && m_20270_(p) > 5.0) {
                kiteTrack[p.m_20148_()] = (kiteTrack[p.m_20148_()] ?: 0) + 1
            } else {
                kiteTrack[p.m_20148_()] = 0
            }
        }
        // Forgets players who left the box, so coming back starts their count from zero.
        kiteTrack.keys.retainAll(kiteSeen)
        // Telekinesis and the stun each take the whole tick while active, but waves already in
        // flight keep moving.
        if (tkStage != 0) { tickTelekinesis(); tickWaves(); applySpeed(); super.m_8024_(); return }
        if (stunStage != 0) { tickStun(); tickWaves(); applySpeed(); super.m_8024_(); return }
        tickWaves()
        // The cast4 stages bypass every other action and the action choice.
        if (anim == ANIM_CAST4_S1 || anim == ANIM_CAST4_S2 || anim == ANIM_CAST4_S3) { tickCast4(); tickSoulWave(); applySpeed(); super.m_8024_(); return }
        // While an action plays, only its frames advance. When idle, the combo gets first claim,
        // then a backstab, then a kiting player, then the distance checks.
        if (busy()) tickAnimation() else {
            tickCombo()
            if (comboActive && comboStep == 0 && anim != ANIM_CAST4_S1 && anim != ANIM_CAST4_S2 && anim != ANIM_CAST4_S3) comboActive = false
            tryBackstab()
            val aim = m_5448_()
            val kite = if (comboStep == 0 && !busy()) kiteTarget() else null
            if (comboStep == 0 && kite != null) { beginTelekinesis(kite) }
            else if (comboStep == 0 && !busy() && aim != null && aim.m_6084_()) {
                val dist = m_20270_(aim)
                // The first matching branch wins. In phase 2, a target 8 blocks away with the stun
                // ready gets a stun (8 ≤ 11). At 15 blocks with cast4 ready it gets cast4
                // (2.5..25). Cast3 needs 4.2 blocks or less, a swing 3.5, and the slash 3.75 up to
                // the phase's slash reach.
                when {
                    stunCd <= 0 && phase >= 2 && dist <= STUN_RANGE + 2.0 -> beginStun()
                    // This branch finishes the tick itself with the same tail as the other paths.
                    cast4Cd <= 0 && phase >= 2 && dist.toDouble() in CAST4_MIN..cast4PullRadius() -> { beginCast4(); tickSoulWave(); applySpeed(); super.m_8024_(); return }
                    cast3Cd <= 0 && phase >= 2 && dist <= CAST3_REACH_MULT + 3.0 -> beginCast3()
                    dist <= ATTACK_REACH && attackCd <= 0 -> beginAttack()
                    slashCd <= 0 && dist.toDouble() in SLASH_MIN..slashMax(phase) -> beginSlash()
                }
            }
        }
        tickSoulWave()
        applySpeed()
        super.m_8024_()
    }

    /**
     * These run on every entity tick, not only AI ticks, and only when f_46443_ is false, the same
     * guard used elsewhere before side effects.
     */
    override fun m_8119_() {
        super.m_8119_()
        if (!m_9236_().f_46443_) { tickShield(); tickBossBar(); tickPhase3Storm(); lockLook() }
    }

    /**
     * While asleep, holds yaw at restYaw. During the slash windup, holds slashYaw so the body
     * keeps facing the dash direction. In every other state, rotation is left alone.
     */
    private fun lockLook() {
        val yaw = when {
            dormant -> restYaw
            anim == ANIM_SLASH && slashWindup() -> slashYaw
            else -> return
        }
        m_146922_(yaw)
        f_20883_ = yaw
        f_20885_ = yaw
    }

    /**
     * True until local clip time reaches SLASH_DASH_FROM. At phase 3 playback 150, local =
     * animTick / 20 × 1.5, so the windup covers ticks 0 to 14.
     */
    private fun slashWindup(): Boolean {
        val local = (animTick / 20.0) * (animSpeed(slashPlayback) / 100.0)
        return local < SLASH_DASH_FROM
    }

    /**
     * Repeats startStorm's m_8606_ call with STORM_WINDOW_TICKS every STORM_REFRESH_TICKS. Because
     * 100 is less than 400, each call renews the window before the last one runs out, for as long
     * as phase 3 lasts.
     */
    private fun tickPhase3Storm() {
        if (!phase3Started || !m_6084_()) return
        if (f_19797_ % STORM_REFRESH_TICKS != 0) return
        val sl = m_9236_() as? ServerLevel ?: return
        sl.m_8606_(0, STORM_WINDOW_TICKS, true, true)
    }

    /**
     * The bar shows only while the knight is alive and either has a living target or is in the
     * transition; otherwise all viewers are removed. Progress is sent only on changes above 0.004:
     * at 800 max, a drop from 800 to 796 (0.005) is sent. Viewers are kept in sync with the living
     * players within 72 blocks.
     */
    private fun tickBossBar() {
        val engaged = m_6084_() && (m_5448_()?.m_6084_() == true || anim == ANIM_TRANSITION)
        if (!engaged) {
            if (bossEvent.m_8324_().isNotEmpty()) bossEvent.m_7706_()
            barProgress = -1f
            return
        }
        val frac = (m_21223_() / m_21233_()).coerceIn(0f, 1f)
        if (abs(frac - barProgress) > 0.004f) { barProgress = frac; bossEvent.m_142711_(frac) }
        val sl = m_9236_() as? ServerLevel ?: return
        val near = sl.m_6443_(ServerPlayer::class.java, m_20191_().m_82400_(BOSS_BAR_RADIUS)) { it.m_6084_() }
        val keep = HashSet<UUID>()
        for (sp in near) keep.add(sp.m_20148_())
        for (sp in bossEvent.m_8324_().toList()) if (sp.m_20148_() !in keep) bossEvent.m_6539_(sp)
        for (sp in near) bossEvent.m_6543_(sp)
    }

    /**
     * Before super runs, the arena at this position is marked cleared, rewards are given, the
     * storm is stopped and the bar is hidden.
     */
    override fun m_6667_(source: DamageSource) {
        if (!m_9236_().f_46443_) {
            val sl = m_9236_() as? ServerLevel
            if (sl != null) {
                val arenas = ColosseumArenas.get(sl)
                arenas.centerOf(m_20183_())?.let { arenas.markCleared(it) }
            }
            rewardKiller(source)
            stopStorm()
            bossEvent.m_7706_()
            barProgress = -1f
            dropBarrier()
        }
        super.m_6667_(source)
    }

    fun isDormant(): Boolean = dormant

    /**
     * Clears both modes, the weak-spot streak and the target, and plays the waiting clip at 25%.
     * rest yaw is captured now, so lockLook holds the current facing.
     */
    fun resetToSleep() {
        if (!m_9236_().f_46443_) dropBarrier()
        dormant = true
        wakeTicks = 0
        restYaw = m_146908_()
        restCaptured = true
        ragemode = false
        challengemode = false
        m_21051_(Attributes.f_22276_)?.m_22100_(maxHealthNow())
        if (m_21223_() > m_21233_()) m_21153_(m_21233_())
        cast4Stage = 0
        weakStreakPlayer = null
        weakStreakDamage = 0f
        m_6710_(null)
        m_21561_(false)
        f_21344_.m_26573_()
        setAnim(ANIM_WAITING)
        f_19804_.m_135381_(DATA_ANIM_SPEED, 25)
    }

    /**
     * Returns true whenever asleep, so the caller skips all other AI. While waking, it plays the
     * awake clip at 150% for WAKE_TICKS (30) and then targets the provoker if it is still valid.
     * Otherwise it loops the waiting clip and starts waking as soon as an eligible player is
     * within WAKE_RADIUS.
     */
    private fun tickDormant(): Boolean {
        if (!dormant) return false
        if (!restCaptured) {
            restYaw = m_146908_()
            restCaptured = true
        }
        f_21344_.m_26573_()
        f_21342_.m_6849_(m_20185_(), m_20186_(), m_20189_(), 0.0)
        m_6710_(null)
        m_21561_(false)
        if (wakeTicks > 0) {
            if (anim != ANIM_AWAKE) {
                setAnim(ANIM_AWAKE)
                f_19804_.m_135381_(DATA_ANIM_SPEED, 150)
            }
            animTick++
            f_19804_.m_135381_(DATA_ANIM_TICK, animTick)
            wakeTicks--
            if (wakeTicks == 0) {
                dormant = false
                // Waking for the fight raises the barrier ring around the arena the registry
                // holds for this knight.
                (m_9236_() as? ServerLevel)?.let { sl ->
                    arenaCenter = ColosseumArenas.get(sl).centerOf(m_20183_())?.also { ArenaBarrier.raise(sl, it, ARENA_RADIUS) }
                }
                setAnim(ANIM_NONE)
                provoker()?.let {
                    m_6710_(it)
                    m_21561_(true)
                }
            }
            return true
        }
        if (anim != ANIM_WAITING) {
            setAnim(ANIM_WAITING)
            f_19804_.m_135381_(DATA_ANIM_SPEED, 25)
        }
        animTick++
        f_19804_.m_135381_(DATA_ANIM_TICK, animTick)
        val nearest = m_9236_().m_6443_(Player::class.java, m_20191_().m_82400_(WAKE_RADIUS)) {
            it.m_6084_() && !it.m_7500_() && !it.m_5833_()
        }.minByOrNull { it.m_20280_(this) }
        if (nearest != null) {
            wakeTicks = WAKE_TICKS
            m_9236_().m_5594_(null, m_20183_(), SoundEvents.f_12563_, m_5720_(), 0.8f, 1.4f)
        }
        return true
    }

    private fun dropBarrier() {
        val c = arenaCenter ?: return
        val sl = m_9236_() as? ServerLevel ?: return
        ArenaBarrier.clear(sl, c, ARENA_RADIUS)
        arenaCenter = null
    }

    fun onArenaPlayerDied(player: Player) {
        if (dormant) return
        val c = arenaCenter ?: return
        if (player.m_20275_(c.m_123341_() + 0.5, c.m_123342_() + 0.5, c.m_123343_() + 0.5) > ARENA_RADIUS * ARENA_RADIUS.toDouble()) return
        resetToSleep()
    }

    /**
     * The achievement goes to the killing player and to every living party member within
     * CROWD_RADIUS. The level reward goes only to the killer, and the chat message and sync happen
     * only if levels were actually added.
     */
    private fun rewardKiller(source: DamageSource) {
        val killer = source.m_7639_() as? Player
        if (killer != null) {
            MorpgAchievements.onKnightKilled(killer, ragemode)
            for (p in m_9236_().m_45976_(Player::class.java, m_20191_().m_82400_(CROWD_RADIUS))) {
                if (p !== killer && p.m_6084_() && MorpgPartyManager.sameParty(killer, p)) {
                    MorpgAchievements.onKnightKilled(p, ragemode)
                }
            }
        }
        val sp = source.m_7639_() as? ServerPlayer ?: return
        val data = MorpgCapabilities.get(sp) ?: return
        val added = data.addLevels(KILL_LEVEL_REWARD)
        if (added <= 0) return
        sp.m_5661_(Component.m_237110_("command.dispersion.class.level_added", added), false)
        MorpgNetworking.syncPlayer(sp)
    }

    /**
     * Hides the bar on any kind of removal, not only death.
     */
    override fun m_142687_(reason: Entity.RemovalReason) {
        if (!m_9236_().f_46443_) { bossEvent.m_7706_(); barProgress = -1f }
        super.m_142687_(reason)
    }

    /**
     * Picks one of the two swings at random with equal odds. The hit itself lands later, in
     * tickAnimation.
     */
    private fun beginAttack() {
        hitDone = false
        setAnim(if (f_19796_.m_188499_()) ANIM_ATTACK1 else ANIM_ATTACK2)
        f_21344_.m_26573_()
        m_6674_(InteractionHand.MAIN_HAND)
        m_9236_().m_5594_(null, m_20183_(), SoundEvents.f_12057_, m_5720_(), 1.0f, 0.7f)
    }

    /**
     * Fixes the dash origin, direction and yaw here. Phase 3 plays the slash at 150%, which
     * shortens both the windup and the total duration.
     */
    private fun beginSlash() {
        hitDone = false
        slashStart = m_20182_()
        slashDir = lookFlat()
        slashYaw = m_146908_()
        slashTravelled = 0.0
        slashPlayback = if (phase >= 3) PHASE3_SLASH_SPEED else 100
        setAnim(ANIM_SLASH)
        f_19804_.m_135381_(DATA_ANIM_SPEED, animSpeed(slashPlayback))
        f_21344_.m_26573_()
        m_9236_().m_5594_(null, m_20183_(), SoundEvents.f_12363_, m_5720_(), 0.9f, 0.75f)
    }

    /**
     * Playback is animSpeedPct × 0.8 with a floor of 40: 80 in phases 1 and 2, and 96 in phase 3
     * where animSpeedPct is 120.
     */
    private fun beginCast3() {
        hitDone = false
        hit2Done = false
        cast3Playback = (animSpeedPct * CAST3_PLAYBACK_SPEED).toInt().coerceAtLeast(40)
        setAnim(ANIM_CAST3)
        f_19804_.m_135381_(DATA_ANIM_SPEED, animSpeed(cast3Playback))
        f_21344_.m_26573_()
        f_21342_.m_6849_(m_20185_(), m_20186_(), m_20189_(), 0.0)
        m_9236_().m_5594_(null, m_20183_(), SoundEvents.f_12357_, m_5720_(), 1.0f, 0.8f)
    }

    /**
     * Records the anchor point and starts the ring at the full pull radius. The prepare clip plays
     * at 70%, or 100% in phase 3.
     */
    private fun beginCast4() {
        cast4Stage = 1
        cast4Ticks = 0
        cast4ChannelDamage = 0f
        cast4Pos = m_20182_()
        cast4RingRadius = cast4PullRadius()
        setAnim(ANIM_CAST4_S1)
        f_19804_.m_135381_(DATA_ANIM_SPEED, cast4PrepareSpeed())
        f_21344_.m_26573_()
        f_21342_.m_6849_(m_20185_(), m_20186_(), m_20189_(), 0.0)
        m_20256_(Vec3.f_82478_)
        m_9236_().m_5594_(null, m_20183_(), SoundEvents.f_12554_, m_5720_(), 1.3f, 0.5f)
    }

    private fun cast4PrepareSpeed(): Int = if (phase >= 3) 100 else 70

    // Stages: 1 prepare, 2 channel with pull, 3 burst, 4 recover.
    private fun tickCast4() {
        // Every tick pins the knight to cast4Pos horizontally and zeroes its velocity, so no push
        // can move it mid-cast.
        cast4Ticks++
        animTick++
        f_19804_.m_135381_(DATA_ANIM_TICK, animTick)
        f_21344_.m_26573_()
        m_20256_(Vec3.f_82478_)
        m_7678_(cast4Pos.f_82479_, m_20186_(), cast4Pos.f_82481_, m_146908_(), m_146909_())
        // Durations: stage 1 is 20 ticks, stage 2 is cast4ChannelTicks (100, or 50 with both modes
        // on), stage 3 is 10 ticks and stage 4 is 15 ticks. A normal cast takes 145 ticks, and the
        // cooldown starts only once stage 4 ends.
        when (cast4Stage) {
            1 -> {
                if (cast4Ticks >= (CAST4_PREPARE_LEN * 20).toInt()) {
                    cast4Stage = 2
                    cast4Ticks = 0
                    cast4ChannelDamage = 0f
                    animTick = 0
                    setAnim(ANIM_CAST4_S2)
                    f_19804_.m_135381_(DATA_ANIM_SPEED, 50)
                    m_9236_().m_5594_(null, m_20183_(), SoundEvents.f_12558_, m_5720_(), 1.4f, 0.45f)
                }
            }
            2 -> {
                cast4Pull()
                if (cast4Ticks >= cast4ChannelTicks()) {
                    cast4Blast()
                    cast4Stage = 3
                    cast4Ticks = 0
                }
            }
            3 -> {
                if (cast4Ticks >= (CAST4_BURST_LEN * 20).toInt()) {
                    cast4Stage = 4
                    cast4Ticks = 0
                    animTick = 0
                    setAnim(ANIM_CAST4_S3)
                    f_19804_.m_135381_(DATA_ANIM_SPEED, cast4PrepareSpeed())
                }
            }
            4 -> {
                if (cast4Ticks >= (CAST4_PREPARE_LEN * 15).toInt()) {
                    cast4Stage = 0
                    cast4Cd = cast4CdTicks()
                    setAnim(ANIM_NONE)
                }
            }
        }
    }

    /**
     * Pull speed grows linearly with channel time. In phase 2 at tick 40, 0.5333 × (1 + 0.1 × 10)
     * = 1.067 blocks per second, which is 0.053 per tick. That step also shrinks the ring.
     */
    private fun cast4Pull() {
        val base = if (phase >= 3) CAST4_PULL_PHASE3 else CAST4_PULL_PHASE2
        val grow = if (phase >= 3) CAST4_PULL_GROW_PHASE3 else CAST4_PULL_GROW_PHASE2
        val blocksPerSecond = base * (1.0 + grow * (cast4Ticks / 4.0))
        val step = blocksPerSecond / 20.0
        cast4RingRadius = (cast4RingRadius - step).coerceAtLeast(0.4)
        val sl = m_9236_() as? ServerLevel
        if (sl != null) {
            sl.m_8767_(ParticleTypes.f_123760_, cast4Pos.f_82479_, cast4Pos.f_82480_ + 0.8, cast4Pos.f_82481_, 20, 0.4, 0.4, 0.4, 0.06)
            val dots = 8
            for (i in 0 until dots) {
                val ang = f_19796_.m_188500_() * PI * 2.0
                val px = cast4Pos.f_82479_ + cos(ang) * cast4RingRadius
                val pz = cast4Pos.f_82481_ + sin(ang) * cast4RingRadius
                sl.m_8767_(ParticleTypes.f_123799_, px, cast4Pos.f_82480_ + 0.6 + f_19796_.m_188500_() * 1.4, pz, 1, 0.0, 0.0, 0.0, 0.0)
            }
        }
        // Eligible players between 0.4 blocks and the pull radius from cast4Pos get velocity
        // toward it of step × strength. Players for whom m_6047_ is true get 80% of that.
        val radius = cast4PullRadius()
        val box = m_20191_().m_82400_(radius)
        for (p in m_9236_().m_45976_(Player::class.java, box)) {
            if (!p.m_6084_() || p.m_7500_() || p.m_5833_()) continue
            val offset = cast4Pos.m_82546_(p.m_20182_())
            val dist = offset.m_82553_()
            if (dist < 0.4 || dist > radius) continue
            val mult = if (p.m_6047_()) 0.8 else 1.0
            p.m_20256_(p.m_20184_().m_82549_(offset.m_82541_().m_82490_(step * mult * cast4PullMult())))
            p.f_19864_ = true
        }
    }

    /**
     * Hits every hittable entity within 8 blocks of cast4Pos, with falloff 1 − 0.125 × distance:
     * full at 0, half at 4, nothing at 8. Damage is 120 plus 20% of the victim's own max health.
     * For example, a 40-health victim at 4 blocks takes (120 + 8) × 0.5 = 64 before the outgoing
     * multipliers and damageMult.
     */
    private fun cast4Blast(damageMult: Float = 1f) {
        val center = cast4Pos
        val box = AABB(
            center.f_82479_ - CAST4_BLAST_RADIUS, center.f_82480_ - 4.0, center.f_82481_ - CAST4_BLAST_RADIUS,
            center.f_82479_ + CAST4_BLAST_RADIUS, center.f_82480_ + 4.0, center.f_82481_ + CAST4_BLAST_RADIUS
        )
        for (e in m_9236_().m_45976_(LivingEntity::class.java, box)) {
            if (!hittable(e)) continue
            val dist = e.m_20182_().m_82554_(center)
            if (dist > CAST4_BLAST_RADIUS) continue
            val falloff = (1.0 - CAST4_BLAST_FALLOFF * dist).coerceAtLeast(0.0)
            if (falloff <= 0.0) continue
            // f_19802_ is zeroed on each victim before every hit, as in all of this class's damage
            // routines.
            e.f_19802_ = 0
            val base = CAST4_BLAST_BASE + e.m_21233_() * CAST4_BLAST_HP_PART
            e.m_6469_(m_269291_().m_269425_(), (base * falloff * damageOutMult() * damageMult).toFloat())
        }
        val sl = m_9236_() as? ServerLevel ?: return
        sl.m_8767_(ParticleTypes.f_123812_, center.f_82479_, center.f_82480_ + 0.8, center.f_82481_, 1, 0.0, 0.0, 0.0, 0.0)
        m_9236_().m_5594_(null, m_20183_(), SoundEvents.f_11913_, m_5720_(), 2.0f, 0.6f)
    }

    /**
     * Runs only while channelling. It jumps straight to the burst, blasts at 40% strength and
     * costs the knight 28% of its current health, at least 1, without dropping it below 1. For
     * example, 500 health loses 140 and ends at 360.
     */
    private fun interruptCast4() {
        if (cast4Stage != 2) return
        cast4Stage = 3
        cast4Ticks = 0
        animTick = 0
        setAnim(ANIM_CAST4_S2)
        f_19804_.m_135381_(DATA_ANIM_SPEED, 50)
        cast4Blast(CAST4_INTERRUPT_BLAST_MULT)
        val self = (m_21223_() * CAST4_SELF_DAMAGE_PART * 0.8f).coerceAtLeast(1f)
        m_21153_((m_21223_() - self).coerceAtLeast(1f))
        m_9236_().m_5594_(null, m_20183_(), SoundEvents.f_12557_, m_5720_(), 1.2f, 0.7f)
    }

    /**
     * Picks the closest eligible player who has kited for at least 300 ticks and is 10 to 30
     * blocks away. Nothing is picked while telekinesis is cooling down or running.
     */
    private fun kiteTarget(): Player? {
        if (tkCd > 0 || tkStage != 0) return null
        return m_9236_().m_6443_(Player::class.java, m_20191_().m_82400_(AGGRO.toDouble())) {
            val d = m_20270_(it)
            it.m_6084_() && !it.m_7500_() && !it.m_5833_() && (kiteTrack[it.m_20148_()] ?: 0) >= 300 && d >= TK_MIN && d <= TK_MAX
        }.minByOrNull { m_20280_(it) }
    }

    /**
     * The full cooldown is set at the start, and a cast aborted in stage 1 replaces it with
     * TK_CANCEL_CD.
     */
    private fun beginTelekinesis(target: LivingEntity) {
        tkTarget = target
        tkStage = 1
        tkTicks = 0
        tkStartY = target.m_20186_()
        tkCd = if (bothModes) TK_CD / 2 else TK_CD
        setAnim(ANIM_TELEKINESIS)
        f_19804_.m_135381_(DATA_ANIM_SPEED, tkAnimSpeed())
        f_21344_.m_26573_()
        f_21342_.m_6849_(m_20185_(), m_20186_(), m_20189_(), 0.0)
        m_20256_(Vec3.f_82478_)
        m_9236_().m_5594_(null, m_20183_(), SoundEvents.f_11867_, m_5720_(), 1.2f, 0.6f)
    }

    private fun tkAnimSpeed(): Int = animSpeed(if (phase >= 3) 144 else 100)

    /**
     * Timeline in seconds: 0 to 0.5, abort if the target leaves 10 to 30 blocks; at 0.5, stun for
     * 1.8 s; 0.5 to 1.0, lift 3 blocks; 1.0 to 1.5, hold; 1.5 to 1.8, pull to 2 blocks in front of
     * the knight while descending; then wait until 2.5. A dead or removed target ends it at once.
     */
    private fun tickTelekinesis() {
        tkTicks++
        animTick++
        f_19804_.m_135381_(DATA_ANIM_TICK, animTick)
        f_21344_.m_26573_()
        m_20256_(Vec3.f_82478_)
        val t = tkTicks / 20.0
        val e = tkTarget
        if (e == null || !e.m_6084_() || e.m_213877_()) { tkStage = 0; setAnim(ANIM_NONE); return }
        when (tkStage) {
            1 -> {
                if (t < 0.5) {
                    val d = m_20270_(e)
                    if (d < TK_MIN || d > TK_MAX) { tkStage = 0; tkCd = TK_CANCEL_CD; setAnim(ANIM_NONE); return }
                } else { tkStage = 2; MorpgStun.apply(e, TK_STUN_MS) }
            }
            2 -> {
                if (t < 1.0) {
                    // Smoothstep easing: at t = 0.75, raw is 0.5 and p is 0.5, so the target is
                    // 1.5 blocks up.
                    val raw = ((t - 0.5) / 0.5).coerceIn(0.0, 1.0)
                    val p = raw * raw * (3 - 2 * raw)
                    e.m_6021_(e.m_20185_(), tkStartY + TK_LIFT * p, e.m_20189_())
                } else tkStage = 3
            }
            3 -> {
                e.m_6021_(e.m_20185_(), tkStartY + TK_LIFT, e.m_20189_())
                if (t >= 1.5) { tkStage = 4; tkPullFrom = e.m_20182_() }
            }
            4 -> {
                val p = ((t - 1.5) / 0.3).coerceIn(0.0, 1.0)
                val dest = m_20182_().m_82549_(lookFlat().m_82490_(2.0))
                val px = tkPullFrom.f_82479_ + (dest.f_82479_ - tkPullFrom.f_82479_) * p
                val pz = tkPullFrom.f_82481_ + (dest.f_82481_ - tkPullFrom.f_82481_) * p
                val topY = tkStartY + TK_LIFT
                // Y moves from the top of the lift to the knight's own Y in step with the
                // horizontal pull.
                val py = topY + (m_20182_().f_82480_ - topY) * p
                e.m_6021_(px, py, pz)
                if (p >= 1.0) { tkStage = 5; MorpgStun.apply(e, TK_FALL_STUN_MS) }
            }
        }
        if (t >= TK_LEN) { tkStage = 0; setAnim(ANIM_NONE) }
    }

    /**
     * Picks the first eligible, non-immune player whose box overlaps the knight's or who is within
     * 0.6 blocks. That player becomes immune for 40 ticks, the cooldown is 20 ticks (10 with both
     * modes on), and the damage lands 0.25 local seconds into the clip.
     */
    private fun tryBackstab() {
        if (bsCd > 0 || busy() || tkStage != 0 || stunStage != 0) return
        val box = m_20191_().m_82400_(BACKSTAB_REACH)
        val p = m_9236_().m_6443_(Player::class.java, box) {
            it.m_6084_() && !it.m_7500_() && !it.m_5833_() &&
                (bsImmune[it.m_20148_()] ?: 0) <= 0 &&
                (it.m_20191_().m_82381_(m_20191_()) || it.m_20270_(this) <= BACKSTAB_REACH)
        }.firstOrNull() ?: return
        bsCd = if (bothModes) BACKSTAB_CD / 2 else BACKSTAB_CD
        bsImmune[p.m_20148_()] = BACKSTAB_IMMUNE
        bsVictim = p
        setAnim(ANIM_CAST6)
        f_19804_.m_135381_(DATA_ANIM_SPEED, animSpeed(100))
        m_9236_().m_5594_(null, m_20183_(), SoundEvents.f_12317_, m_5720_(), 1.0f, 0.7f)
    }

    /**
     * The cooldown is set at the start. Waves come out later, at STUN_RELEASE, in tickStun.
     */
    private fun beginStun() {
        stunStage = 1
        stunTicks = 0
        stunCd = stunCooldownTicks()
        setAnim(ANIM_STUN)
        f_19804_.m_135381_(DATA_ANIM_SPEED, stunAnimSpeed())
        f_21344_.m_26573_()
        m_20256_(Vec3.f_82478_)
        m_9236_().m_5594_(null, m_20183_(), SoundEvents.f_12363_, m_5720_(), 1.2f, 0.7f)
    }

    /**
     * 320 ticks, or 280 in phase 3, halved with both modes on.
     */
    private fun stunCooldownTicks(): Int {
        val base = if (phase >= 3) STUN_CD_PHASE3 else STUN_CD
        return if (bothModes) base / 2 else base
    }

    private fun stunAnimSpeed(): Int = animSpeed(if (phase >= 3) 144 else 100)

    /**
     * Local time is scaled by playback. At 144%, the waves release at tick 11 (0.75 / 1.44 = 0.52
     * s) and the clip ends at tick 14 (1 / 1.44 = 0.69 s).
     */
    private fun tickStun() {
        stunTicks++
        animTick++
        f_19804_.m_135381_(DATA_ANIM_TICK, animTick)
        f_21344_.m_26573_()
        m_20256_(Vec3.f_82478_)
        val local = (stunTicks / 20.0) * (stunAnimSpeed() / 100.0)
        if (stunStage == 1 && local >= STUN_RELEASE) { stunStage = 2; spawnStunWaves() }
        if (local >= STUN_LEN) { stunStage = 0; setAnim(ANIM_NONE) }
    }

    /**
     * Rotates the flat facing by −15°, 0° and +15° with a 2D rotation, giving three waves that fan
     * out from the knight's feet.
     */
    private fun spawnStunWaves() {
        val dir = lookFlat()
        for (deg in doubleArrayOf(-15.0, 0.0, 15.0)) {
            val a = Math.toRadians(deg)
            val dx = dir.f_82479_ * cos(a) - dir.f_82481_ * sin(a)
            val dz = dir.f_82479_ * sin(a) + dir.f_82481_ * cos(a)
            waves.add(WaveState(m_20185_(), m_20186_(), m_20189_(), dx, dz, 0))
        }
        m_9236_().m_5594_(null, m_20183_(), SoundEvents.f_11867_, m_5720_(), 1.2f, 0.7f)
    }

    /**
     * Each wave moves 0.9 blocks per tick for 10 ticks, 9 blocks in total, and spawns an
     * EvokerFangs at its spot every tick, turned to its direction. A player is hit at most once
     * per wave because the UUID must be new to the wave's hit set, but can be hit by each of the
     * three waves.
     */
    private fun tickWaves() {
        if (waves.isEmpty()) return
        val sl = m_9236_() as? ServerLevel
        val it = waves.iterator()
        while (it.hasNext()) {
            val w = it.next()
            w.ticks++
            w.x += w.dx * STUN_STEP
            w.z += w.dz * STUN_STEP
            sl?.m_8767_(ParticleTypes.f_123746_, w.x, w.y + 0.3, w.z, 2, 0.1, 0.1, 0.1, 0.01)
            if (sl != null) {
                sl.m_7967_(EvokerFangs(sl, w.x, w.y, w.z, atan2(w.dz, w.dx).toFloat(), EVOKER_FANG_WARMUP, this))
            }
            val box = AABB(w.x - 0.9, w.y - 1.4, w.z - 0.9, w.x + 0.9, w.y + 1.6, w.z + 0.9)
            for (p in m_9236_().m_45976_(Player::class.java, box)) {
                if (p.m_6084_() && !p.m_7500_() && !p.m_5833_() && w.hit.add(p.m_20148_())) {
                    p.f_19802_ = 0
                    // Each hit deals 16 × the outgoing multipliers, adds 0.49 upward velocity and
                    // stuns the player for 2 seconds.
                    p.m_6469_(m_269291_().m_269425_(), STUN_DAMAGE * damageOutMult())
                    p.m_20256_(p.m_20184_().m_82520_(0.0, STUN_LAUNCH_VELOCITY, 0.0))
                    p.f_19864_ = true
                    MorpgStun.apply(p, STUN_STUN_MS)
                }
            }
            if (w.ticks >= STUN_WAVE_TICKS) it.remove()
        }
    }

    /**
     * Clears every cooldown so nothing lingers from phase 2, then aims the combo at the living
     * target or, failing that, the nearest player.
     */
    private fun startPhase3Combo() {
        attackCd = 0
        slashCd = 0
        cast3Cd = 0
        cast4Cd = 0
        tkCd = 0
        stunCd = 0
        comboStep = 1
        comboTicks = 0
        comboWait = 0
        comboAim = m_5448_()?.let { if (it.m_6084_()) it else null } ?: nearestPlayer()
        comboActive = true
    }

    /**
     * Advances one step only when no action is running. The aim is refreshed if it died, changed
     * level or is more than 40 blocks away, and the combo is cancelled when no aim can be found.
     * The steps are telekinesis (only from 10 to 30 blocks), stun, cast3 after chasing into 6.2
     * blocks for at most 60 ticks, slash, and finally cast4 with three summoned souls.
     */
    private fun tickCombo() {
        if (comboStep == 0) return
        if (busy() || tkStage != 0 || stunStage != 0 || anim == ANIM_CAST4_S1 || anim == ANIM_CAST4_S2 || anim == ANIM_CAST4_S3) return
        var aim = comboAim
        if (aim == null || !aim.m_6084_() || aim.m_9236_() !== m_9236_() || m_20270_(aim) > 40.0) {
            aim = m_5448_()?.let { if (it.m_6084_()) it else null } ?: nearestPlayer()
            comboAim = aim
        }
        if (aim == null) { comboStep = 0; comboActive = false; return }
        when (comboStep) {
            1 -> {
                val d = m_20270_(aim).toDouble()
                if (d in TK_MIN..TK_MAX) beginTelekinesis(aim)
                comboStep = 2
                comboWait = 0
            }
            2 -> { beginStun(); comboStep = 3; comboWait = 0 }
            3 -> {
                val reach = 6.2
                if (m_20270_(aim) <= reach) { beginCast3(); comboStep = 4; comboWait = 0 }
                else {
                    f_21344_.m_5624_(aim, 1.0)
                    comboWait++
                    if (comboWait > COMBO_CHASE_TICKS) comboStep = 0
                }
            }
            4 -> {
                if (aim.m_6084_()) { beginSlash(); comboStep = 5 } else comboStep = 0
            }
            5 -> {
                beginCast4()
                repeat(3) { spawnSoul(false) }
                comboStep = 0
            }
        }
    }

    /**
     * Moves in steps of at most 0.4 blocks. When a step covers less than 40% of its length, the
     * knight counts as blocked and stops. slashTravelled then stays short, and the next tick tries
     * again.
     */
    private fun slashDash(dist: Double) {
        var left = dist
        while (left > 1.0e-4) {
            val step = min(left, 0.4)
            val before = m_20182_()
            m_6478_(MoverType.SELF, slashDir.m_82490_(step))
            val moved = before.m_82554_(m_20182_())
            slashTravelled += moved
            left -= step
            if (moved < step * 0.4) break
        }
    }

    /**
     * Hit frames use local seconds, ticks / 20 × playback. At 100%, the swing hits at tick 10 (0.5
     * s).
     */
    private fun tickAnimation() {
        animTick++
        f_19804_.m_135381_(DATA_ANIM_TICK, animTick)
        val speed = animSpeed(animSpeedPct) / 100.0
        val seconds = (animTick / 20.0) * speed
        when (anim) {
            ANIM_ATTACK1, ANIM_ATTACK2 -> {
                if (!hitDone && seconds >= ATTACK_HIT) {
                    hitDone = true
                    val halfWidth = if (anim == ANIM_ATTACK1) ATTACK1_HALF_WIDTH else ATTACK2_HALF_WIDTH
                    for (e in targetsInFront(m_20182_(), lookFlat(), ATTACK_LENGTH, halfWidth)) {
                        e.f_19802_ = 0
                        e.m_6469_(m_269291_().m_269333_(this), attackDamage() * damageOutMult())
                        lockShield(e)
                        if (e is Player) curse(e)
                    }
                }
            }
            ANIM_SLASH -> {
                // The dash covers the reach in proportion to local time between 1.12 and 1.24. In
                // phase 2 at 100%, tick 23 gives local 1.15, fraction 0.25, and a target of 1.875
                // blocks travelled.
                val local = (animTick / 20.0) * (animSpeed(slashPlayback) / 100.0)
                val reach = slashReach(phaseNumber())
                if (local >= SLASH_DASH_FROM) {
                    val want = reach * ((local - SLASH_DASH_FROM) / (SLASH_DASH_TO - SLASH_DASH_FROM)).coerceIn(0.0, 1.0)
                    if (want > slashTravelled) slashDash(want - slashTravelled)
                }
                if (!hitDone && local >= SLASH_DASH_TO) {
                    hitDone = true
                    // Any distance still missing is dashed before damage, so the lane always
                    // reaches the full reach from slashStart.
                    if (slashTravelled < reach) slashDash(reach - slashTravelled)
                    for (e in targetsInFront(slashStart, slashDir, reach, SLASH_HALF_WIDTH)) {
                        e.f_19802_ = 0
                        // Crit resistance is 10% per iron piece plus ArteriumArmor's value, capped
                        // at 80%. With 4 iron pieces and no extra: 80 × 1.8 × 0.6 = 86.4 before
                        // other multipliers.
                        val critResist = (MorpgArmor.ironPieces(e) * 0.10f + ArteriumArmor.critResist(e)).coerceAtMost(0.8f)
                        e.m_6469_(m_269291_().m_269333_(this), attackDamage() * SLASH_MULT * damageOutMult() * (1f - critResist))
                        lockShield(e)
                        if (e is Player) curse(e)
                    }
                    m_9236_().m_5594_(null, m_20183_(), SoundEvents.f_12317_, m_5720_(), 1.2f, 0.8f)
                }
            }
            ANIM_CAST3 -> {
                val local = (animTick / 20.0) * (animSpeed(cast3Playback) / 100.0)
                // Cast3 hits twice, at 0.62 and 0.92 local seconds, each for 80% of attack damage.
                if (!hitDone && local >= CAST3_HIT1) {
                    hitDone = true
                    strikeClose(attackDamage() * CAST3_DAMAGE_PART * damageOutMult())
                }
                if (!hit2Done && local >= CAST3_HIT2) {
                    hit2Done = true
                    strikeClose(attackDamage() * CAST3_DAMAGE_PART * damageOutMult())
                }
            }
            ANIM_CAST6 -> {
                val local = (animTick / 20.0) * (animSpeed(100) / 100.0)
                if (!hitDone && local >= 0.25) {
                    hitDone = true
                    bsVictim?.let {
                        if (it.m_6084_()) {
                            it.f_19802_ = 0
                            it.m_6469_(m_269291_().m_269333_(this), attackDamage() * BACKSTAB_DAMAGE_PART * damageOutMult())
                            MorpgStun.apply(it, BACKSTAB_STUN_MS)
                        }
                    }
                    bsVictim = null
                }
            }
        }
        // When the clip ends, attackCd is set so swings keep their phase interval: a 15-tick swing
        // in phase 2 (interval 30) leaves 15 ticks. Slash and cast3 also start their own cooldowns
        // here.
        val duration = animDurationTicks()
        if (animTick >= duration) {
            val wasSlash = anim == ANIM_SLASH
            val wasCast3 = anim == ANIM_CAST3
            setAnim(ANIM_NONE)
            val interval = when {
                phase >= 3 -> ATTACK_INTERVAL_PHASE3
                phase == 2 -> ATTACK_INTERVAL_PHASE2
                else -> ATTACK_INTERVAL_PHASE1
            }
            attackCd = (interval - duration).coerceAtLeast(1)
            if (wasSlash) slashCd = slashCdTicks(phase)
            if (wasCast3) cast3Cd = cast3CdTicks()
        }
    }

    private fun strikeClose(damage: Float) {
        val length = 4.56
        val halfWidth = 1.91136
        for (e in targetsInFront(m_20182_(), lookFlat(), length, halfWidth)) {
            e.f_19802_ = 0
            e.m_6469_(m_269291_().m_269333_(this), damage)
            lockShield(e)
            if (e is Player) curse(e)
        }
    }

    private fun curse(target: Player) {
        val tag = target.persistentData
        val next = tag.m_128451_("mmorpg_spirit_curse") + 1
        tag.m_128356_("mmorpg_spirit_curse_at", target.m_9236_().m_46467_())
        if (next >= 10) {
            tag.m_128405_("mmorpg_spirit_curse", 0)
            HotbarAbilities.applyFear(target, m_20182_(), System.currentTimeMillis(), 2500L, 2500L)
            target.m_5661_(Component.m_237115_("message.dispersion.spirit.fear"), true)
        } else {
            tag.m_128405_("mmorpg_spirit_curse", next)
            target.m_5661_(Component.m_237110_("message.dispersion.spirit.curse", next), true)
        }
    }

    private fun lockShield(victim: LivingEntity) {
        val player = victim as? Player ?: return
        if (PaladinAbility.consumeAbsorb(player)) return
        if (!player.m_21254_()) return
        val stack = when {
            player.m_21211_().m_41720_() is ShieldItem -> player.m_21211_()
            player.m_21205_().m_41720_() is ShieldItem -> player.m_21205_()
            player.m_21206_().m_41720_() is ShieldItem -> player.m_21206_()
            else -> return
        }
        val shieldItem = stack.m_41720_()
        val reinforced = shieldItem === ModItems.REINFORCED_SHIELD.get()
        val cd = if (reinforced) 150 else 200
        player.m_5810_()
        player.m_36335_().m_41524_(shieldItem, cd)
        if (reinforced) ReinforcedShield.markKnightCooldown(player, cd)
        player.m_9236_().m_7605_(player, 30.toByte())
        val sl = m_9236_() as? ServerLevel ?: return
        sl.m_5594_(null, player.m_20183_(), SoundEvents.f_12347_, SoundSource.HOSTILE, 0.9f, 0.85f)
    }

    /**
     * At 100% playback: swings 15 ticks, slash 30, cast6 10. Cast3 runs 20 / playback, so 25 ticks
     * at 80%. Any other anim that reaches tickAnimation ends after one tick.
     */
    private fun animDurationTicks(): Int = when (anim) {
        ANIM_ATTACK1, ANIM_ATTACK2 -> (15.0 / (animSpeed(animSpeedPct) / 100.0)).toInt().coerceAtLeast(1)
        ANIM_SLASH -> (30.0 / (animSpeed(slashPlayback) / 100.0)).toInt().coerceAtLeast(1)
        ANIM_TRANSITION -> TRANSITION_TICKS
        ANIM_CAST3 -> (20.0 / (animSpeed(cast3Playback) / 100.0)).toInt().coerceAtLeast(1)
        ANIM_CAST6 -> (10.0 / (animSpeed(100) / 100.0)).toInt().coerceAtLeast(1)
        else -> 1
    }

    /**
     * Resets the tick counter and both hit flags, so a new action can never inherit a finished
     * hit. The speed sent is the generic one, and callers with their own playback send theirs
     * right after.
     */
    private fun setAnim(id: Int) {
        anim = id
        animTick = 0
        hitDone = false
        hit2Done = false
        f_19804_.m_135381_(DATA_ANIM, id)
        f_19804_.m_135381_(DATA_ANIM_TICK, 0)
        f_19804_.m_135381_(DATA_ANIM_SPEED, animSpeed(animSpeedPct))
    }

    /**
     * Keeps hittable entities inside a flat rectangle: 0 to length blocks along dir, at most
     * halfWidth to either side, and within 1 block vertically. A square box query narrows the
     * search first. For example, an entity 2 ahead and 1.7 to the side fails a 1.5928 half-width.
     */
    private fun targetsInFront(origin: Vec3, dir: Vec3, length: Double, halfWidth: Double): List<LivingEntity> {
        val right = Vec3(-dir.f_82481_, 0.0, dir.f_82479_)
        val out = ArrayList<LivingEntity>()
        val box = AABB(
            origin.f_82479_ - length, origin.f_82480_ - 2.0, origin.f_82481_ - length,
            origin.f_82479_ + length, origin.f_82480_ + 2.0, origin.f_82481_ + length
        )
        for (e in m_9236_().m_45976_(LivingEntity::class.java, box)) {
            if (!hittable(e)) continue
            val d = e.m_20182_().m_82546_(origin)
            if (abs(d.f_82480_) > 1.0) continue
            val forward = d.f_82479_ * dir.f_82479_ + d.f_82481_ * dir.f_82481_
            if (forward < 0.0 || forward > length) continue
            val side = d.f_82479_ * right.f_82479_ + d.f_82481_ * right.f_82481_
            if (abs(side) > halfWidth) continue
            out.add(e)
        }
        return out
    }

    /**
     * Unit facing in the XZ plane. When the facing is almost vertical, it falls back to +Z so
     * callers never get a zero vector.
     */
    private fun lookFlat(): Vec3 {
        val look = m_20154_()
        val flat = Vec3(look.f_82479_, 0.0, look.f_82481_)
        return if (flat.m_82556_() < 1.0e-4) Vec3(0.0, 0.0, 1.0) else flat.m_82541_()
    }

    private fun tickPhases() {
        // Phase 2 starts at 50% health. Both thresholds can pass in the same tick if one hit drops
        // health below 10%.
        if (!phase2Started && m_21223_() <= m_21233_() * 0.5f) {
            phase2Started = true
            phase = 2
            animSpeedPct = 100
            f_19804_.m_135381_(DATA_PHASE, 2)
            f_19804_.m_135381_(DATA_ANIM_SPEED, animSpeedPct)
            m_9236_().m_5594_(null, m_20183_(), SoundEvents.f_12362_, m_5720_(), 1.0f, 0.6f)
        }
        // Phase 3 at 10% resets the soul count, starts the transition clip at 100%, freezes the
        // knight, sets the f_22279_ attribute (the one applySpeed writes) to 0 and starts the
        // storm.
        if (!phase3Started && m_21223_() <= m_21233_() * 0.1f) {
            phase3Started = true
            phase = 3
            f_19804_.m_135381_(DATA_PHASE, 3)
            transitionTicks = 0
            soulsKilled = 0
            animSpeedPct = 120
            f_19804_.m_135381_(DATA_ANIM_SPEED, animSpeedPct)
            setAnim(ANIM_TRANSITION)
            f_19804_.m_135381_(DATA_ANIM_SPEED, 100)
            transitionPos = m_20182_()
            f_21344_.m_26573_()
            f_21342_.m_6849_(m_20185_(), m_20186_(), m_20189_(), 0.0)
            m_20256_(Vec3.f_82478_)
            m_21051_(Attributes.f_22279_)?.m_22100_(0.0)
            startStorm()
            m_9236_().m_5594_(null, m_20183_(), SoundEvents.f_12563_, m_5720_(), 1.2f, 0.6f)
        }
    }

    private fun startStorm() {
        val sl = m_9236_() as? ServerLevel ?: return
        // startStorm's 280 is shorter than the 400 that tickPhase3Storm uses when refreshing.
        sl.m_8606_(0, 280, true, true)
    }

    private fun stopStorm() {
        val sl = m_9236_() as? ServerLevel ?: return
        sl.m_8606_(6000, 0, false, false)
    }

    private fun strikeKnightWithLightning() {
        val sl = m_9236_() as? ServerLevel ?: return
        // The bolt is placed on the knight's own position.
        val bolt = EntityType.f_20465_.m_20615_(sl) ?: return
        bolt.m_20219_(m_20182_())
        bolt.m_20874_(true)
        sl.m_7967_(bolt)
    }

    /**
     * 240-tick timeline: lightning at ticks 76, 153 and 230; souls every 10 ticks from second 1 to
     * second 9, one per eligible player within 60 blocks (at least one); all bound souls absorbed
     * at tick 208; then the combo starts. With 3 players, ticks 20 to 180 give 17 rounds, 51
     * souls.
     */
    private fun tickTransition() {
        transitionTicks++
        f_19804_.m_135381_(DATA_ANIM_TICK, transitionTicks)
        if (f_19804_.m_135370_(DATA_ANIM_SPEED) != 100) f_19804_.m_135381_(DATA_ANIM_SPEED, 100)
        val seconds = transitionTicks / 20.0
        f_21344_.m_26573_()
        m_20256_(Vec3.f_82478_)
        m_7678_(transitionPos.f_82479_, m_20186_(), transitionPos.f_82481_, m_146908_(), m_146909_())
        if (transitionTicks in TRANSITION_LIGHTNING_TICKS) strikeKnightWithLightning()
        if (transitionTicks % TRANSITION_SOUL_INTERVAL == 0 && seconds in 1.0..9.0) {
            val players = m_9236_().m_6443_(Player::class.java, m_20191_().m_82400_(60.0)) {
                it.m_6084_() && !it.m_5833_() && !it.m_7500_()
            }
            repeat(maxOf(1, players.size)) { spawnSoul(true) }
        }
        if (transitionTicks == 208) killSoulsForHealth()
        if (transitionTicks >= TRANSITION_TICKS) {
            setAnim(ANIM_NONE)
            attackCd = 0
            transitionPos = m_20182_()
            applySpeed()
            startPhase3Combo()
        }
    }

    /**
     * Absorbs living souls within 16 blocks that are anchored to or owned by this knight. Each
     * adds 30 max health, up to 1400, and heals 50. For example, 20 souls give +600 max and a 1000
     * heal, capped at the new maximum.
     */
    private fun killSoulsForHealth() {
        val souls = m_9236_().m_6443_(RestlessSpiritEntity::class.java, m_20191_().m_82400_(16.0)) {
            it.m_6084_() && (it.anchorId() == f_19820_ || it.ownerId == f_19820_)
        }
        for (soul in souls) { soul.burstVisual(); soul.m_146870_(); soulsKilled++ }
        if (soulsKilled <= 0) return
        healthBonus = minOf(HEALTH_BONUS_CAP, soulsKilled * MAX_HEALTH_PER_SOUL)
        m_21051_(Attributes.f_22276_)?.m_22100_(maxHealthNow())
        m_21153_(minOf(m_21233_(), m_21223_() + soulsKilled * HEALTH_HEAL_PER_SOUL))
    }

    /**
     * For example, 3 players add a crowd bonus of 400: 800 + 600 + 400 = 1800 max health, or 3600
     * in challenge mode.
     */
    private fun maxHealthNow(): Double =
        (BASE_HEALTH + healthBonus + crowdHealthBonus()) * (if (challengemode) 2.0 else 1.0)

    private fun crowdHealthBonus(): Float = CROWD_HP_PER_PLAYER * (crowdPlayers - 1).coerceAtLeast(0)

    private fun crowdDamageBonus(): Float = CROWD_DAMAGE_PER_PLAYER * (crowdPlayers - 1).coerceAtLeast(0)

    /**
     * 80 plus 20 for each player beyond the first, so 160 with the cap of 5 players.
     */
    private fun attackDamage(): Float = BASE_DAMAGE + crowdDamageBonus()

    /**
     * Keeps the health fraction when the crowd size changes. At 400 of 800, a second player raises
     * max health to 1000 and health to 500.
     */
    private fun refreshCrowdScaling() {
        val near = m_9236_().m_6443_(Player::class.java, m_20191_().m_82400_(CROWD_RADIUS)) {
            it.m_6084_() && !it.m_5833_() && !it.m_7500_()
        }.size.coerceIn(1, CROWD_MAX_PLAYERS)
        if (near == crowdPlayers) return
        val beforeMax = m_21233_()
        val frac = if (beforeMax > 0f) (m_21223_() / beforeMax).coerceIn(0f, 1f) else 1f
        crowdPlayers = near
        val after = maxHealthNow()
        m_21051_(Attributes.f_22276_)?.m_22100_(after)
        m_21153_((after * frac).toFloat().coerceIn(0f, after.toFloat()))
    }

    /**
     * Souls appear 1.2 blocks in front of the knight. Orbit souls sit 1.2 above that point and are
     * anchored to the knight. Others get a random offset of ±1.2 blocks horizontally and 0.8 to
     * 1.8 blocks up, and join summonBatch.
     */
    private fun spawnSoul(orbit: Boolean) {
        val sl = m_9236_() as? ServerLevel ?: return
        val e = MorpgEntityTypes.RESTLESS_SPIRIT.get().m_20615_(sl) ?: return
        val base = m_20182_().m_82549_(lookFlat().m_82490_(1.2))
        val pos = if (orbit) {
            base.m_82520_(0.0, 1.2, 0.0)
        } else {
            base.m_82520_((f_19796_.m_188500_() - 0.5) * 2.4, 0.8 + f_19796_.m_188500_() * 1.0, (f_19796_.m_188500_() - 0.5) * 2.4)
        }
        e.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, f_19796_.m_188501_() * 360f, 0f)
        e.bindOwner(f_19820_)
        if (orbit) e.bindAnchor(f_19820_)
        e.m_6518_(sl, sl.m_6436_(m_20183_()), MobSpawnType.MOB_SUMMONED, null, null)
        sl.m_7967_(e)
        if (!orbit) summonBatch.add(e)
    }

    /**
     * A wave is due every 500, 600 or 700 ticks by phase. If 2 or more souls of the last batch are
     * alive, the timer is held and the wave blocked. Once fewer remain, the next wave comes 200
     * ticks later instead of immediately. A wave queues the base count plus an extra per
     * additional player; in phase 3 with 3 players, that is 8 + 2 × 2 = 12.
     */
    private fun tickSoulWave() {
        summonBatch.removeIf { !it.m_6084_() || it.m_213877_() }
        val alive = summonBatch.size
        val interval = when {
            phase >= 3 -> SOUL_WAVE_INTERVAL_PHASE3
            phase == 2 -> SOUL_WAVE_INTERVAL_PHASE2
            else -> SOUL_WAVE_INTERVAL_PHASE1
        }
        soulWaveTimer++
        if (soulWaveTimer >= interval) {
            when {
                alive >= SOUL_BATCH_MIN_ALIVE -> { soulWaveTimer = interval; soulWaveBlocked = true }
                soulWaveBlocked -> { soulWaveTimer = (interval - SOUL_KILL_WINDOW).coerceAtLeast(0); soulWaveBlocked = false }
                else -> {
                    soulWaveTimer = 0
                    summonBatch.clear()
                    val base = when {
                        phase >= 3 -> SOUL_WAVE_PHASE3
                        phase == 2 -> SOUL_WAVE_PHASE2
                        else -> SOUL_WAVE_PHASE1
                    }
                    val extraPerPlayer = if (phase >= 3) SOUL_EXTRA_PHASE3 else SOUL_EXTRA_PHASE2
                    val nearby = m_9236_().m_6443_(Player::class.java, m_20191_().m_82400_(60.0)) {
                        it.m_6084_() && !it.m_5833_() && !it.m_7500_()
                    }
                    pendingSouls += base + maxOf(0, nearby.size - 1) * extraPerPlayer
                }
            }
        }
        if (pendingSouls <= 0) return
        // Queued souls then spawn one at a time, 13 ticks apart, since the minimum and maximum
        // delay are equal.
        if (soulSpawnDelay > 0) { soulSpawnDelay--; return }
        spawnSoul(false)
        pendingSouls--
        soulSpawnDelay = SOUL_SPAWN_DELAY_MIN + f_19796_.m_188503_(SOUL_SPAWN_DELAY_MAX - SOUL_SPAWN_DELAY_MIN + 1)
    }

    /**
     * Speed is the phase base × the action factor × rage. Idle in phase 3 with rage: 0.33 × 1.0 ×
     * 1.6 = 0.528. With both modes on, the knight keeps full speed during actions other than
     * cast4, telekinesis and the stun.
     */
    private fun applySpeed() {
        if (anim == ANIM_TRANSITION) return
        val base = if (phase >= 3) SPEED_PHASE3 else SPEED_PHASE2
        val mult = when {
            anim == ANIM_CAST4_S1 || anim == ANIM_CAST4_S2 || anim == ANIM_CAST4_S3 -> 0.0
            anim == ANIM_TELEKINESIS || anim == ANIM_STUN -> 0.0
            bothModes -> 1.0
            // Cast3 stands still for its first 0.5 seconds of raw ticks (playback does not scale
            // this), then moves at 10%.
            anim == ANIM_CAST3 -> if (animTick / 20.0 < CAST3_FREEZE) 0.0 else 0.1
            busy() -> 0.1
            else -> 1.0
        }
        m_21051_(Attributes.f_22279_)?.m_22100_(base * mult * speedMult())
    }

    /**
     * 0 for pure damage, 0.2 for any other damage.
     */
    fun baseResist(source: DamageSource): Float = if (MorpgDamage.isPure(source)) 0f else 0.2f

    /**
     * Applies only in phase 3, from the third same-type hit in a row: 3 hits give 0.3, and 4 or
     * more give the 0.4 cap.
     */
    fun streakResist(): Float = if (!phase3Started || sameTypeStreak < RESIST_STREAK_MIN) 0f else minOf(RESIST_STREAK_CAP, RESIST_STREAK_STEP * sameTypeStreak)

    fun noteDamage(source: DamageSource) {
        val t = typeOf(source)
        // A hit of a different category restarts the streak at 1.
        if (t == lastDamageType) sameTypeStreak++ else { lastDamageType = t; sameTypeStreak = 1 }
    }

    private fun typeOf(source: DamageSource): String = when {
        MorpgDamage.isPure(source) -> "pure"
        source.m_276093_(DamageTypes.f_268515_) || source.m_276093_(DamageTypes.f_268530_) -> "magic"
        else -> "physical"
    }

    /**
     * Counts only during the channel stage. Reaching 60 in total interrupts the cast.
     */
    fun noteChannelDamage(amount: Float) {
        if (cast4Stage != 2) return
        cast4ChannelDamage += amount
        if (cast4ChannelDamage >= CAST4_INTERRUPT) interruptCast4()
    }

    /**
     * The shield is forced off while asleep or waking, with the pause zeroed so it rises on the
     * first tick after waking. It never appears in phase 3. Otherwise it stays up 100 ticks and
     * then down 200, or 300 in phase 2.
     */
    private fun tickShield() {
        if (dormant || anim == ANIM_WAITING || anim == ANIM_AWAKE) { if (projectileShield) setShield(false); shieldPause = 0; return }
        if (phase >= 3) { if (projectileShield) setShield(false); return }
        if (projectileShield) {
            shieldLeft--
            if (shieldLeft <= 0) { setShield(false); shieldPause = if (phase == 2) SHIELD_PAUSE_PHASE2 else SHIELD_PAUSE }
        } else {
            if (shieldPause > 0) { shieldPause--; return }
            setShield(true)
            shieldLeft = SHIELD_TICKS
        }
    }

    /**
     * Changes the flag, the synched value and the sound only when the state actually flips.
     */
    private fun setShield(on: Boolean) {
        if (projectileShield == on) return
        projectileShield = on
        f_19804_.m_135381_(DATA_SHIELD, on)
        val sl = m_9236_() as? ServerLevel ?: return
        if (on) sl.m_5594_(null, m_20183_(), SoundEvents.f_12346_, m_5720_(), 1.2f, 0.8f)
        else sl.m_5594_(null, m_20183_(), SoundEvents.f_12347_, m_5720_(), 1.0f, 1.2f)
    }

    /**
     * Only these fields are saved. Every other value, including the modes, the shield and the
     * cooldowns not listed, starts over at its default after a reload.
     */
    override fun m_7380_(tag: CompoundTag) {
        super.m_7380_(tag)
        tag.m_128379_("Dormant", dormant)
        tag.m_128405_("WakeTicks", wakeTicks)
        tag.m_128405_("Phase", phase)
        tag.m_128379_("Phase2", phase2Started)
        tag.m_128379_("Phase3", phase3Started)
        tag.m_128350_("HealthBonus", healthBonus)
        tag.m_128405_("SoulsKilled", soulsKilled)
        tag.m_128405_("AttackCd", attackCd)
        tag.m_128405_("SlashCd", slashCd)
        tag.m_128405_("SoulWave", soulWaveTimer)
        arenaCenter?.let { tag.m_128356_("ArenaCenter", it.m_121878_()) }
    }

    override fun m_7378_(tag: CompoundTag) {
        super.m_7378_(tag)
        // A tag without the key keeps the dormant value from the init block, which is true.
        if (tag.m_128441_("Dormant")) dormant = tag.m_128471_("Dormant")
        wakeTicks = tag.m_128451_("WakeTicks")
        phase = tag.m_128451_("Phase").coerceIn(1, 3)
        phase2Started = tag.m_128471_("Phase2")
        phase3Started = tag.m_128471_("Phase3")
        healthBonus = tag.m_128457_("HealthBonus")
        soulsKilled = tag.m_128451_("SoulsKilled")
        attackCd = tag.m_128451_("AttackCd")
        slashCd = tag.m_128451_("SlashCd")
        soulWaveTimer = tag.m_128451_("SoulWave")
        arenaCenter = if (tag.m_128441_("ArenaCenter")) BlockPos.m_122022_(tag.m_128454_("ArenaCenter")) else null
        // Rebuilds the playback base from the phase: 120 in phase 3, 100 otherwise.
        animSpeedPct = when (phase) {
            2 -> (1.0 * 100).toInt()
            3 -> (1.2 * 100).toInt()
            else -> (1.0 * 100).toInt()
        }
        // challengemode is not saved, so it is always false here and the factor is 1. The
        // attribute is rewritten only when souls have added a bonus.
        if (healthBonus > 0f) m_21051_(Attributes.f_22276_)?.m_22100_((BASE_HEALTH + healthBonus) * (if (challengemode) 2.0 else 1.0))
        f_19804_.m_135381_(DATA_PHASE, phase)
        f_19804_.m_135381_(DATA_ANIM_SPEED, animSpeedPct)
    }

    /**
     * One soul shard and one shadow crystal always drop. With a 35% chance, Items.f_42500_ also
     * drops, 1 plus the looting level in count.
     */
    override fun m_7472_(source: DamageSource, looting: Int, recentlyHit: Boolean) {
        m_19983_(ItemStack(ModItems.SOUL_SHARD.get(), 1))
        m_19983_(ItemStack(ModItems.SHADOW_CRYSTAL.get(), 1))
        if (f_19796_.m_188501_() < 0.35f) m_19983_(ItemStack(Items.f_42500_, 1 + looting))
    }

    /**
     * Chases and faces the target while it lives. It halts navigation whenever an action is
     * running, and stops 1.8125 blocks short of the target.
     */
    private inner class HuntGoal : Goal() {
        init { m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK)) }
        override fun m_8036_(): Boolean = m_5448_()?.m_6084_() == true
        override fun m_8045_(): Boolean = m_8036_()
        override fun m_8037_() {
            val aim = m_5448_() ?: return
            if (busy()) { f_21344_.m_26573_(); return }
            f_21365_.m_24960_(aim, 30.0f, 30.0f)
            val dist = m_20270_(aim)
            if (dist > CHASE_STOP) f_21344_.m_5624_(aim, 1.0)
            else { f_21344_.m_26573_(); f_21342_.m_6849_(m_20185_(), m_20186_(), m_20189_(), 0.0) }
        }
    }

    /**
     * One stun wave: its position, its unit flat direction and its age in ticks. The hit set makes
     * each player take that wave's damage only once.
     */
    private class WaveState(var x: Double, var y: Double, var z: Double, val dx: Double, val dz: Double, var ticks: Int) {
        val hit = HashSet<UUID>()
    }

    companion object {
        /**
         * Synched values read by animClip, phaseNumber and projectileShieldActive. They are
         * registered with defaults in m_8097_.
         */
        private val DATA_ANIM = SynchedEntityData.m_135353_(FadedKnightEntity::class.java, EntityDataSerializers.f_135028_)
        private val DATA_ANIM_TICK = SynchedEntityData.m_135353_(FadedKnightEntity::class.java, EntityDataSerializers.f_135028_)
        private val DATA_ANIM_SPEED = SynchedEntityData.m_135353_(FadedKnightEntity::class.java, EntityDataSerializers.f_135028_)
        private val DATA_PHASE = SynchedEntityData.m_135353_(FadedKnightEntity::class.java, EntityDataSerializers.f_135028_)
        private val DATA_SHIELD = SynchedEntityData.m_135353_(FadedKnightEntity::class.java, EntityDataSerializers.f_135035_)

        private const val SIZE_MULT = 1.25
        private const val SIZE_MULT_F = 1.25f
        private const val WIDTH_MULT = 1.1

        /**
         * Action ids that are synched through DATA_ANIM and mapped to clip names in animClip.
         */
        const val ANIM_NONE = 0
        const val ANIM_ATTACK1 = 2
        const val ANIM_ATTACK2 = 3
        const val ANIM_SLASH = 4
        const val ANIM_TRANSITION = 5
        const val ANIM_WAITING = 6
        const val ANIM_AWAKE = 7
        const val ANIM_CAST3 = 8
        const val ANIM_CAST4_S1 = 9
        const val ANIM_CAST4_S2 = 10
        const val ANIM_CAST4_S3 = 11
        const val ANIM_CAST6 = 12
        const val ANIM_STUN = 13
        const val ANIM_TELEKINESIS = 14

        /**
         * The units differ: *_LEN, hit, release and freeze values are in seconds of local clip
         * time, *_CD and *_TICKS are in ticks, and reaches, radii and TK distances are in blocks.
         */
        private const val CAST3_PLAYBACK_SPEED = 0.8
        private const val CAST3_HIT1 = 0.62
        private const val CAST3_HIT2 = 0.92
        private const val CAST3_DAMAGE_PART = 0.8f
        private const val CAST3_REACH_MULT = 1.2
        private const val CAST3_FREEZE = 0.5
        private const val CAST3_CD = 160
        private const val CAST4_PREPARE_LEN = 1.0
        private const val CAST4_CHANNEL_LEN = 5.0
        private const val CAST4_BURST_LEN = 0.5
        private const val CAST4_RECOVER_LEN = 0.7917
        private const val CAST4_CD = 600
        private const val CAST4_MIN = 2.5
        private const val CAST4_MAX = 25.0
        private const val CAST4_PULL_RADIUS = 25.0
        private const val CAST4_PULL_PHASE2 = 0.5333
        private const val CAST4_PULL_PHASE3 = 0.7616
        private const val CAST4_PULL_STEP = 0.2f
        private const val CAST4_PULL_GROW_PHASE2 = 0.10
        private const val CAST4_PULL_GROW_PHASE3 = 0.12
        private const val CAST4_BLAST_RADIUS = 8.0
        private const val CAST4_BLAST_BASE = 120.0f
        private const val CAST4_BLAST_HP_PART = 0.2f
        private const val CAST4_BLAST_FALLOFF = 0.125
        private const val CAST4_INTERRUPT = 60.0f
        private const val CAST4_INTERRUPT_BLAST_MULT = 0.4f
        private const val CAST4_SELF_DAMAGE_PART = 0.35f
        private const val TK_LEN = 2.5
        private const val TK_CD = 900
        private const val TK_CANCEL_CD = 300
        private const val TK_MIN = 10.0
        private const val TK_MAX = 30.0
        private const val TK_LIFT = 3.0
        private const val TK_STUN_MS = 1800L
        private const val TK_FALL_STUN_MS = 500L
        private const val BACKSTAB_REACH = 0.6
        private const val BACKSTAB_CD = 20
        private const val BACKSTAB_IMMUNE = 40
        private const val BACKSTAB_DAMAGE_PART = 0.4f
        private const val BACKSTAB_STUN_MS = 100L
        private const val STUN_LEN = 1.0
        private const val STUN_CD = 320
        private const val STUN_RELEASE = 0.75
        private const val STUN_RANGE = 9.0
        private const val STUN_STEP = 0.9
        private const val STUN_WAVE_TICKS = 10
        private const val STUN_DAMAGE = 16.0f
        private const val EVOKER_FANG_WARMUP = 2
        private const val STUN_LAUNCH_VELOCITY = 0.49
        private const val STUN_CD_PHASE3 = 280
        private const val STUN_STUN_MS = 2000L
        private const val WAKE_RADIUS = 10.0
        private const val WAKE_TICKS = 30
        private const val WAIT_CLIP_LEN = 2.25f
        private const val WAIT_SPEED_PCT = 25
        private const val AWAKE_SPEED = 150
        private const val PROVOKER_RANGE = 48.0
        private const val ARENA_RADIUS = 24
        private const val AGGRO_LOST_TICKS = 100
        const val BASE_HEALTH = 800.0f
        private const val AGGRO = 54.0
        private const val MOB_AGGRO = 16.0
        private const val BASE_DAMAGE = 80.0f
        private const val CROWD_DAMAGE_PER_PLAYER = 20.0f
        private const val CROWD_HP_PER_PLAYER = BASE_HEALTH * 0.25f
        private const val CROWD_RADIUS = 40.0
        private const val CROWD_MAX_PLAYERS = 5
        private const val SLASH_MULT = 1.8f
        const val WEAK_SPOT_DAMAGE_MULT = 1.5f
        private const val RAGE_DAMAGE_MULT = 1.6f
        private const val COMBO_DAMAGE_MULT = 0.7f
        private const val RAGE_SPEED_MULT = 1.6
        private const val RAGE_ANIM_MULT = 1.4f
        private const val RAGE_WEAK_STREAK_HP = 0.5f
        private const val RESIST_STREAK_MIN = 3
        private const val RESIST_STREAK_STEP = 0.10f
        private const val RESIST_STREAK_CAP = 0.40f
        private const val SPEED_PHASE2 = 0.275
        private const val SPEED_PHASE3 = 0.33
        private const val ANIM_SPEED_PHASE3 = 120
        private const val ATTACK_HIT = 0.5
        private const val ATTACK_REACH = 3.5f
        private const val ATTACK_LENGTH = 3.8
        private const val ATTACK1_HALF_WIDTH = 1.5928
        private const val ATTACK2_HALF_WIDTH = 1.4333
        private const val ATTACK_INTERVAL_PHASE1 = 40
        private const val ATTACK_INTERVAL_PHASE2 = 30
        private const val ATTACK_INTERVAL_PHASE3 = 20
        private const val SHIELD_ATTACK_CD = 200
        private const val BOSS_BAR_RADIUS = 72.0
        private const val CHASE_STOP = 1.8125f
        private const val WALK_PHASE_TO_SECONDS = 0.08f
        private const val WALK_CLIP_LEN = 0.75f
        private const val SLASH_LEN = 1.5
        private const val SLASH_DASH_FROM = 1.12
        private const val SLASH_DASH_TO = 1.24
        private const val SLASH_DISTANCE = 9.375
        private const val SLASH_REACH_PHASE2 = 7.5
        private const val SLASH_REACH_PHASE3 = 10.0
        private const val SLASH_HALF_WIDTH = 1.6500000000000001
        private const val SLASH_STEP = 0.4
        private const val SLASH_CD = 160
        private const val SLASH_MIN = 3.75
        private const val SLASH_MAX = 8.75
        private const val PHASE3_SLASH_SPEED = 150
        private const val SLASH_CD_PHASE3 = 120
        private const val SOUL_WAVE_INTERVAL_PHASE1 = 500
        private const val SOUL_WAVE_INTERVAL_PHASE2 = 600
        private const val SOUL_WAVE_INTERVAL_PHASE3 = 700
        private const val SOUL_WAVE_PHASE1 = 5
        private const val SOUL_WAVE_PHASE2 = 6
        private const val SOUL_WAVE_PHASE3 = 8
        private const val SOUL_EXTRA_PHASE1 = 1
        private const val SOUL_EXTRA_PHASE2 = 1
        private const val SOUL_EXTRA_PHASE3 = 2
        private const val SOUL_SPAWN_DELAY_MIN = 13
        private const val SOUL_SPAWN_DELAY_MAX = 13
        private const val SOUL_BATCH_MIN_ALIVE = 2
        private const val SOUL_KILL_WINDOW = 200
        private const val TRANSITION_TICKS = 240
        private const val TRANSITION_KILL_AT = 10.4
        private const val TRANSITION_SOUL_INTERVAL = 10
        /**
         * Transition ticks at which a lightning bolt strikes the knight.
         */
        private val TRANSITION_LIGHTNING_TICKS = intArrayOf(76, 153, 230)
        private const val STORM_REFRESH_TICKS = 100
        private const val STORM_WINDOW_TICKS = 400
        private const val HEALTH_HEAL_PER_SOUL = BASE_HEALTH * 0.0625f
        private const val MAX_HEALTH_PER_SOUL = 30.0f
        private const val COMBO_CHASE_TICKS = 60
        private const val HEALTH_BONUS_CAP = BASE_HEALTH * 1.75f
        private const val KILL_LEVEL_REWARD = 1
        private const val SHIELD_TICKS = 100
        private const val SHIELD_PAUSE = 200
        private const val SHIELD_PAUSE_PHASE2 = 300

        /**
         * Base attributes. Max health and the f_22279_ value are rewritten later by crowd scaling,
         * soul absorption, modes and applySpeed.
         */
        fun attributes(): AttributeSupplier =
            PathfinderMob.m_21552_()
                .m_22268_(Attributes.f_22276_, BASE_HEALTH.toDouble())
                .m_22268_(Attributes.f_22279_, SPEED_PHASE2)
                .m_22268_(Attributes.f_22281_, 100.0)
                .m_22268_(Attributes.f_22277_, AGGRO)
                .m_22268_(Attributes.f_22278_, 0.9)
                .m_22265_()
    }
}
