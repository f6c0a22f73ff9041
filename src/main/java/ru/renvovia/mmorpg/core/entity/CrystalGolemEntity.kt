/*
 * A hostile golem mob that guards a home block of type Blocks.f_50087_. When it spawns, it adopts
 * the nearest such block as home and then stays leashed to it while fighting. It targets only
 * players that fail neither m_5833_ nor m_7500_, plus owned pets, and never its own kind,
 * InfectedBearEntity or IronGolem. Physical hits are refused unless the source carries the bypass
 * tag or the attacking player has the checked ability flag; a player's hit first tries
 * MorpgClassCombat.strikeThunder. Attacks are throttled by wall-clock time, lift the victim upward
 * and send event 4 so clients replay the swing. A home is saved only while it is locked.
 */
package ru.renvovia.mmorpg.core.entity

import java.util.EnumSet

import net.minecraft.core.BlockPos
import net.minecraft.core.particles.ParticleTypes
import net.minecraft.nbt.CompoundTag
import net.minecraft.server.level.ServerLevel
import net.minecraft.sounds.SoundEvent
import net.minecraft.sounds.SoundEvents
import net.minecraft.sounds.SoundSource
import net.minecraft.tags.DamageTypeTags
import net.minecraft.world.DifficultyInstance
import net.minecraft.world.InteractionHand
import net.minecraft.world.damagesource.DamageSource
import net.minecraft.world.damagesource.DamageTypes
import net.minecraft.world.entity.Entity
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.MobSpawnType
import net.minecraft.world.entity.OwnableEntity
import net.minecraft.world.entity.PathfinderMob
import net.minecraft.world.entity.SpawnGroupData
import net.minecraft.world.entity.TamableAnimal
import net.minecraft.world.entity.ai.attributes.AttributeSupplier
import net.minecraft.world.entity.ai.attributes.Attributes
import net.minecraft.world.entity.ai.goal.FloatGoal
import net.minecraft.world.entity.ai.goal.Goal
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal
import net.minecraft.world.entity.ai.util.DefaultRandomPos
import net.minecraft.world.entity.animal.IronGolem
import net.minecraft.world.entity.player.Player
import net.minecraft.world.level.Level
import net.minecraft.world.level.ServerLevelAccessor
import net.minecraft.world.level.block.Blocks
import net.minecraft.world.phys.Vec3

import ru.renvovia.mmorpg.core.combat.MorpgClassCombat
import ru.renvovia.mmorpg.core.combat.MorpgDamage

class CrystalGolemEntity(
    type: EntityType<out CrystalGolemEntity>,
    level: Level,
) : PathfinderMob(type, level) {
    /**
     * Wall-clock millis of the last accepted hit; both m_7327_ and GolemAttackGoal compare against
     * it, so hits land at most once per ATTACK_INTERVAL_MS.
     */
    private var lastAttackAt: Long = 0L
    /**
     * Wall-clock millis of the last immunity effect, which throttles playImmuneFx to once per 400
     * ms.
     */
    private var lastIgnoreFx: Long = 0L
    /**
     * Set to 10 on each swing and counted down every tick on both sides; read through
     * attackAnimationTick().
     */
    private var attackAnimationTick: Int = 0

    /**
     * Position of the guarded block, or null when there is none; the leash check, the wander goal
     * and the return-home goal all read it.
     */
    private var homePos: BlockPos? = null
    /**
     * True once a home comes from assignHome or from loading; it stops rememberNearestChest from
     * replacing the home and decides whether the home is saved.
     */
    private var homeLocked: Boolean = false

    init {
        f_21364_ = 12
        m_274367_(1.0f)
    }

    fun attackAnimationTick(): Int = attackAnimationTick

    /**
     * Lower priority numbers win, so floating, then returning home, then attacking all override
     * wandering and looking around.
     */
    override fun m_8099_() {
        f_21345_.m_25352_(0, FloatGoal(this))
        f_21345_.m_25352_(1, GolemReturnHomeGoal(this))
        f_21345_.m_25352_(2, GolemAttackGoal(this))
        f_21345_.m_25352_(5, GolemWanderGoal(this))
        f_21345_.m_25352_(8, LookAtPlayerGoal(this, Player::class.java, 8.0f))
        f_21345_.m_25352_(9, RandomLookAroundGoal(this))
        // Retaliation is refused unless the entity from m_21188_ exists and passes isValidTarget,
        // so a hit from an IronGolem or an unowned mob never makes the golem turn on it.
        f_21346_.m_25352_(
            1,
            object : HurtByTargetGoal(this) {
                override fun m_8036_(): Boolean {
                    val last = f_26135_.m_21188_() ?: return false
                    if (!isValidTarget(last)) return false
                    return super.m_8036_()
                }
            },
        )
        // Scans for any LivingEntity but keeps only those that isValidTarget accepts.
        f_21346_.m_25352_(
            2,
            NearestAttackableTargetGoal(this, LivingEntity::class.java, 10, true, false) { target ->
                isValidTarget(target)
            },
        )
    }

    override fun m_6518_(
        level: ServerLevelAccessor,
        difficulty: DifficultyInstance,
        reason: MobSpawnType,
        spawnData: SpawnGroupData?,
        dataTag: CompoundTag?,
    ): SpawnGroupData? {
        // The normal spawn setup runs first, then the home search; the parent's result is passed
        // back unchanged.
        val result = super.m_6518_(level, difficulty, reason, spawnData, dataTag)
        rememberNearestChest()
        return result
    }

    /**
     * The animation counter drops on both sides, while the home check and leash enforcement run
     * only on the server.
     */
    override fun m_8107_() {
        super.m_8107_()
        if (attackAnimationTick > 0) attackAnimationTick--
        if (m_9236_().f_46443_) return
        // Drops a home whose block is gone before the leash check, so the golem is never pulled
        // toward a missing block.
        tickHomeChest()
        val home = homePos ?: return
        val target = m_5448_() ?: return
        // Beyond LEASH from the home's centre (squared, 144), the target is dropped, and every 20
        // ticks a path home is requested at speed 1.0.
        if (m_20238_(Vec3.m_82512_(home)) > LEASH * LEASH) {
            m_6710_(null)
            if (f_19797_ % 20 == 0) {
                f_21344_.m_26519_(home.m_123341_() + 0.5, home.m_123342_().toDouble(), home.m_123343_() + 0.5, 1.0)
            }
        }
    }

    fun home(): BlockPos? = homePos

    override fun m_8023_(): Boolean = homePos != null

    /**
     * Stores the position through m_7949_ and locks it, so the spawn-time search cannot replace
     * it.
     */
    fun assignHome(pos: BlockPos) {
        homePos = pos.m_7949_()
        homeLocked = true
        persist()
    }

    private fun persist() {}

    /**
     * Scans a box reaching 24 blocks out horizontally and 8 vertically, and keeps the closest
     * match by squared distance. For example, a block at dx 3, dz 4 (25) beats one at dx 10 (100).
     * Only matches strictly under 576 count, so the box corners (1216) never qualify, and on a tie
     * the first match found is kept.
     */
    private fun rememberNearestChest() {
        if (homeLocked) return
        val origin = m_20183_()
        var best: BlockPos? = null
        var bestDist = (HOME_SEARCH * HOME_SEARCH).toDouble()
        val min = origin.m_7918_(-HOME_SEARCH, -8, -HOME_SEARCH)
        val max = origin.m_7918_(HOME_SEARCH, 8, HOME_SEARCH)
        BlockPos.m_121990_(min, max).forEach { pos ->
            if (!m_9236_().m_8055_(pos).m_60713_(Blocks.f_50087_)) return@forEach
            val dist = origin.m_123331_(pos)
            if (dist < bestDist) {
                bestDist = dist
                best = pos.m_7949_()
            }
        }
        val found = best ?: return
        assignHome(found)
    }

    /**
     * Clears and unlocks the home once its block changes type. No new search follows, because
     * rememberNearestChest runs only at spawn.
     */
    private fun tickHomeChest() {
        val home = homePos ?: return
        if (!m_9236_().m_8055_(home).m_60713_(Blocks.f_50087_)) {
            homePos = null
            homeLocked = false
        }
    }

    /**
     * Non-living targets go straight to the parent. A call within 2000 ms of the last accepted hit
     * returns false and deals no damage. Otherwise the method records the time, starts the 10-tick
     * animation, sends byte 4 for m_7822_ on clients, and deals the f_22281_ attribute, 12 by
     * default.
     */
    override fun m_7327_(target: Entity): Boolean {
        if (target !is LivingEntity) return super.m_7327_(target)
        val now = System.currentTimeMillis()
        if (now - lastAttackAt < ATTACK_INTERVAL_MS) return false
        lastAttackAt = now
        attackAnimationTick = 10
        m_9236_().m_7605_(this, 4)
        m_6674_(InteractionHand.MAIN_HAND)
        val damage = m_21133_(Attributes.f_22281_).toFloat()
        val hit = target.m_6469_(m_269291_().m_269333_(this), damage)
        if (hit) {
            val knockResist = target.m_21133_(Attributes.f_22278_)
            // Lift shrinks with the victim's f_22278_ value: 0 gives 1.2, 0.5 gives 0.6, and 1 or
            // more gives 0 because of the clamp.
            val lift = 1.2 * (1.0 - knockResist).coerceAtLeast(0.0)
            target.m_20256_(target.m_20184_().m_82520_(0.0, lift, 0.0))
            target.f_19864_ = true
        }
        return hit
    }

    /**
     * Client side of byte 4 from m_7327_: it restarts the animation and plays the sound locally,
     * and any other id goes to the parent.
     */
    override fun m_7822_(id: Byte) {
        if (id.toInt() == 4) {
            attackAnimationTick = 10
            m_5496_(SoundEvents.f_12057_, 1.0f, 1.0f)
        } else {
            super.m_7822_(id)
        }
    }

    /**
     * Sources tagged f_268738_, and players whose f_35937_ flag is set, take the normal path.
     * Sources that isPhysical accepts deal nothing: a player attacker first tries strikeThunder,
     * and if that returns false the immunity effect plays instead. All other damage is handled
     * normally.
     */
    override fun m_6469_(source: DamageSource, amount: Float): Boolean {
        if (source.m_269533_(DamageTypeTags.f_268738_)) return super.m_6469_(source, amount)
        val attacker = source.m_7639_()
        if (attacker is Player && attacker.m_150110_().f_35937_) return super.m_6469_(source, amount)
        // Physical hits are ignored; a player's thunder strike may take their place
        if (isPhysical(source)) {
            val striker = source.m_7639_() as? Player
            if (striker != null && MorpgClassCombat.strikeThunder(striker, this)) return false
            playImmuneFx()
            return false
        }
        return super.m_6469_(source, amount)
    }

    override fun m_7975_(source: DamageSource): SoundEvent = SoundEvents.f_144245_

    override fun m_7515_(): SoundEvent = SoundEvents.f_144243_

    override fun m_5592_(): SoundEvent = SoundEvents.f_144242_

    /**
     * Writes the home only when one exists and is locked, as the four keys that m_7378_ reads
     * back.
     */
    override fun m_7380_(tag: CompoundTag) {
        super.m_7380_(tag)
        val home = homePos ?: return
        if (homeLocked) {
            tag.m_128379_("HasHome", true)
            tag.m_128405_("HomeX", home.m_123341_())
            tag.m_128405_("HomeY", home.m_123342_())
            tag.m_128405_("HomeZ", home.m_123343_())
        }
    }

    override fun m_7378_(tag: CompoundTag) {
        super.m_7378_(tag)
        if (tag.m_128471_("HasHome")) {
            // A loaded home comes back locked, so the spawn-time search cannot overwrite it.
            homePos = BlockPos(tag.m_128451_("HomeX"), tag.m_128451_("HomeY"), tag.m_128451_("HomeZ"))
            homeLocked = true
            persist()
        }
    }

    /**
     * Melee goal that neither starts nor continues outside its own leash, with its own reach and
     * the shared time throttle.
     */
    private class GolemAttackGoal(private val golem: CrystalGolemEntity) : MeleeAttackGoal(golem, 1.0, true) {
        override fun m_8036_(): Boolean {
            if (!withinLeash()) return false
            return super.m_8036_()
        }

        override fun m_8045_(): Boolean {
            if (!withinLeash()) return false
            return super.m_8045_()
        }

        override fun m_6739_(enemy: LivingEntity, distToEnemySqr: Double) {
            // Swings only within reach and after the 2000 ms throttle; m_7327_ repeats the
            // throttle check.
            if (distToEnemySqr > m_6639_(enemy)) return
            if (System.currentTimeMillis() - golem.lastAttackAt < ATTACK_INTERVAL_MS) return
            golem.m_6674_(InteractionHand.MAIN_HAND)
            golem.m_7327_(enemy)
        }

        /**
         * Reach grows with the enemy's width: a width of 0.6 gives 2.95 + 0.3 = 3.25, compared
         * squared as about 10.56.
         */
        override fun m_6639_(enemy: LivingEntity): Double {
            val reach = ATTACK_REACH + enemy.m_20205_() * 0.5
            return reach * reach
        }

        /**
         * With no home there is no leash. The limit here is a squared distance of 196, looser than
         * the 144 used in m_8107_ and GolemReturnHomeGoal.
         */
        private fun withinLeash(): Boolean {
            val home = golem.home() ?: return true
            return golem.m_20238_(Vec3.m_82512_(home)) <= 196.0
        }
    }

    private class GolemWanderGoal(private val golem: CrystalGolemEntity) : WaterAvoidingRandomStrollGoal(golem, 0.7) {
        override fun m_8036_(): Boolean {
            // Wandering is off whenever the golem has a target.
            if (golem.m_5448_() != null) return false
            return super.m_8036_()
        }

        /**
         * With a home, asks m_148412_ for a spot using the home as its reference point, and falls
         * back to m_148403_ with smaller ranges if that returns null. Without a home, the parent
         * picks the spot.
         */
        override fun m_7037_(): Vec3? {
            val home = golem.home() ?: return super.m_7037_()
            var picked: Vec3? = DefaultRandomPos.m_148412_(golem, 8, 4, Vec3.m_82539_(home), Math.PI / 2)
            if (picked == null) picked = DefaultRandomPos.m_148403_(golem, 6, 3)
            return picked
        }
    }

    private class GolemReturnHomeGoal(private val golem: CrystalGolemEntity) : Goal() {
        init {
            // Holding MOVE suspends lower-priority goals that also move the golem, such as
            // wandering, while this goal runs.
            m_7021_(EnumSet.of(Goal.Flag.MOVE))
        }

        override fun m_8036_(): Boolean {
            val home = golem.home() ?: return false
            return golem.m_20238_(Vec3.m_82512_(home)) > LEASH * LEASH
        }

        override fun m_8045_(): Boolean {
            val home = golem.home() ?: return false
            if (golem.f_21344_.m_26571_()) return false
            // Stops once m_26571_ holds or the golem is within a squared distance of 4 from the
            // home centre.
            return golem.m_20238_(Vec3.m_82512_(home)) > 4.0
        }

        override fun m_8056_() {
            val home = golem.home() ?: return
            // Drops any target, then paths to the centre of the home block at speed 1.05.
            golem.m_6710_(null)
            golem.f_21344_.m_26519_(home.m_123341_() + 0.5, home.m_123342_().toDouble(), home.m_123343_() + 0.5, 1.05)
        }
    }

    /**
     * Runs at most once every 400 ms and only on a ServerLevel: it spawns eight particles about
     * 1.1 above the feet and plays the sound that m_7975_ returns, at pitch 1.4.
     */
    private fun playImmuneFx() {
        val now = System.currentTimeMillis()
        if (now - lastIgnoreFx < 400) return
        lastIgnoreFx = now
        val world = m_9236_() as? ServerLevel ?: return
        world.m_8767_(ParticleTypes.f_123810_, m_20185_(), m_20186_() + 1.1, m_20189_(), 8, 0.3, 0.35, 0.3, 0.02)
        world.m_5594_(null, m_20183_(), SoundEvents.f_144245_, SoundSource.HOSTILE, 0.8f, 1.4f)
    }

    companion object {
        const val HITBOX_WIDTH = 1.55f
        const val HITBOX_HEIGHT = 2.9f
        const val MODEL_SCALE = 1.0661765f
        const val MAX_HEALTH = 40.0
        const val ATTACK_DAMAGE = 12.0
        const val ATTACK_INTERVAL_MS = 2000L
        const val ATTACK_REACH = 2.95
        const val LEASH = 12.0
        const val HOME_SEARCH = 24

        /**
         * Defaults built on m_21552_; m_7327_ reads the f_22281_ value of 12 as hit damage.
         */
        fun attributes(): AttributeSupplier =
            m_21552_()
                .m_22268_(Attributes.f_22276_, MAX_HEALTH)
                .m_22268_(Attributes.f_22281_, ATTACK_DAMAGE)
                .m_22268_(Attributes.f_22279_, 0.25)
                .m_22268_(Attributes.f_22277_, 24.0)
                .m_22268_(Attributes.f_22278_, 0.6)
                .m_22268_(Attributes.f_22282_, 1.0)
                .m_22265_()

        /**
         * Rules are applied in order. Entities failing m_6084_ are rejected, then golems,
         * InfectedBearEntity and IronGolem. Players pass unless m_5833_ or m_7500_ holds, and
         * tamables or ownables pass when m_21805_ is non-null. Everything else, such as unowned
         * mobs, fails.
         */
        fun isValidTarget(entity: LivingEntity): Boolean {
            if (!entity.m_6084_()) return false
            if (entity is CrystalGolemEntity || entity is InfectedBearEntity || entity is IronGolem) return false
            if (entity is Player) return !entity.m_5833_() && !entity.m_7500_()
            if (entity is TamableAnimal && entity.m_21805_() != null) return true
            if (entity is OwnableEntity && entity.m_21805_() != null) return true
            return false
        }

        /**
         * Exclusions come first: sources that MorpgDamage marks pure or special, seven tags and
         * five damage types are never physical. Of the rest, sources tagged f_268524_ count, and
         * otherwise a source counts when its m_7639_ or m_7640_ entity is living, so a source with
         * neither entity does not.
         */
        fun isPhysical(source: DamageSource): Boolean {
            if (MorpgDamage.isPure(source)) return false
            if (MorpgDamage.isSpecial(source)) return false
            if (source.m_269533_(DamageTypeTags.f_268731_)) return false
            if (source.m_269533_(DamageTypeTags.f_268745_)) return false
            if (source.m_269533_(DamageTypeTags.f_268415_)) return false
            if (source.m_269533_(DamageTypeTags.f_268725_)) return false
            if (source.m_269533_(DamageTypeTags.f_268419_)) return false
            if (source.m_269533_(DamageTypeTags.f_268581_)) return false
            if (source.m_269533_(DamageTypeTags.f_268549_)) return false
            if (source.m_276093_(DamageTypes.f_268515_) || source.m_276093_(DamageTypes.f_268530_)) return false
            if (source.m_276093_(DamageTypes.f_268493_) || source.m_276093_(DamageTypes.f_268641_)) return false
            if (source.m_276093_(DamageTypes.f_268679_)) return false
            if (source.m_269533_(DamageTypeTags.f_268524_)) return true
            return source.m_7639_() is LivingEntity || source.m_7640_() is LivingEntity
        }
    }
}
