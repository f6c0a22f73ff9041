/*
 * Defines a large hostile wolf that hunts players, iron golems, villagers and animals, either
 * alone or as a pack member. Two overridden methods do the server work. m_8107_ handles the
 * m_21223_ top-up, the chase boost, ambush timers, pack hints, armour shred expiry and hunt
 * attributes. m_8024_ handles detection, the search of a last known position and the pack leash.
 * These steps share wall-clock millisecond timestamps and fields such as ambushUntil, detectPrey,
 * lastKnownTarget and lastPosCheck, and an active ambush cuts short almost all of them. Four part
 * entities take the ids right after the wolf's and are moved along its body on every m_8119_.
 */
package ru.renvovia.mmorpg.core.entity

import java.util.UUID
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin
import kotlin.math.sqrt
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.nbt.CompoundTag
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket
import net.minecraft.network.syncher.EntityDataAccessor
import net.minecraft.network.syncher.EntityDataSerializers
import net.minecraft.network.syncher.SynchedEntityData
import net.minecraft.server.level.ServerLevel
import net.minecraft.sounds.SoundEvent
import net.minecraft.tags.BlockTags
import net.minecraft.tags.DamageTypeTags
import net.minecraft.world.InteractionHand
import net.minecraft.world.damagesource.DamageSource
import net.minecraft.world.entity.Entity
import net.minecraft.world.entity.EntityDimensions
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.MobType
import net.minecraft.world.entity.Pose
import net.minecraft.world.entity.ai.attributes.AttributeModifier
import net.minecraft.world.entity.ai.attributes.AttributeSupplier
import net.minecraft.world.entity.ai.attributes.Attributes
import net.minecraft.world.entity.ai.goal.FloatGoal
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal
import net.minecraft.world.entity.animal.Animal
import net.minecraft.world.entity.animal.IronGolem
import net.minecraft.world.entity.monster.Monster
import net.minecraft.world.entity.npc.AbstractVillager
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.Item
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.Items
import net.minecraft.world.level.ClipContext
import net.minecraft.world.level.Level
import net.minecraft.world.level.block.Blocks
import net.minecraft.world.level.block.state.BlockState
import net.minecraft.world.level.levelgen.Heightmap
import net.minecraft.world.phys.AABB
import net.minecraft.world.phys.HitResult
import net.minecraft.world.phys.Vec3
import net.minecraft.world.phys.shapes.BooleanOp
import net.minecraft.world.phys.shapes.Shapes
import net.minecraftforge.common.ForgeMod
import net.minecraftforge.entity.PartEntity
import ru.renvovia.mmorpg.core.attribute.MorpgAttributeHelper
import ru.renvovia.mmorpg.core.attribute.MorpgAttributeSystem
import ru.renvovia.mmorpg.core.combat.MorpgCombat
import ru.renvovia.mmorpg.core.combat.MorpgDamage
import ru.renvovia.mmorpg.core.patch.MorpgHerd
import ru.renvovia.mmorpg.core.registry.ModItems
import ru.renvovia.mmorpg.core.registry.ModSounds

/**
 * All timers in this class use System.currentTimeMillis, so they count wall-clock milliseconds,
 * not values of f_19797_.
 */
class DirewolfEntity(type: EntityType<out DirewolfEntity>, level: Level) : Monster(type, level) {

    /**
     * One armour modifier id put on a target by shredArmor, with the wall-clock time from which
     * tickShred removes it.
     */
    private data class Shred(val attrId: UUID, val until: Long)

    /**
     * Local copy of the synced PACK flag; markPack and m_7378_ set both, and m_7350_ refreshes
     * this copy whenever PACK changes.
     */
    var pack = false
    /**
     * Pack wolves share hints and count clustering only with wolves whose packId equals theirs; it
     * keeps its initial value until markPack or a saved PackId sets it.
     */
    var packId = UUID(0L, 0L)
    /**
     * Bonuses earned by solo kills; applyHuntAttributes turns them into attribute modifiers capped
     * at MAX_HUNT_HP and MAX_HUNT_DMG, and m_7327_ also adds the capped huntDmg to every hit.
     */
    private var huntHp = 0F
    private var huntDmg = 0F
    /**
     * A player kill, or more than five peaceful kills, sets persist, which makes m_6785_ return
     * false without asking super; markPack clears it again.
     */
    private var peacefulKills = 0
    private var playerKills = 0
    private var persist = false
    /**
     * Time before which canHuntPeaceful refuses animals and villagers, set HUNT_PEACE_CD_MS after
     * each peaceful kill.
     */
    private var huntPeaceCd = 0L
    /**
     * Block to search after the prey leaves sight; lastKnownUntil bounds its life and
     * lastKnownFromShare tells a pack hint from receivePackHint apart from a point the wolf
     * recorded itself.
     */
    private var lastKnownTarget: BlockPos? = null
    private var lastKnownUntil = 0L
    private var lastKnownFromShare = false
    /**
     * Set once the wolf has sniffed around its own last known point, so the search happens only
     * once per point.
     */
    private var sniffDoneAtLast = false

    /** Фаза проверки последней известной позиции цели. */
    private var lastPosCheck = false

    /** С какого момента (ms) потеряли LoS; 0 — LoS есть. */
    private var noLosSince = 0L

    /**
     * When a target first stayed out of melee reach after closeApproach; boost stacks need
     * CHASE_BOOST_NEED_MS of it.
     */
    private var outOfReachSince = 0L

    /** Подскок скорости растёт только при подходе издалека и отставании цели. */
    private var chaseBoostUntil = 0L
    /**
     * Between 0 and CHASE_BOOST_MAX; each stack adds 0.1 to the MULTIPLY_TOTAL chase modifier, and
     * chaseBoostUntil is the earliest time the next stack may be added.
     */
    private var chaseBoostStacks = 0

    /** С какого момента волк стоит, не доставая цель. */
    private var stuckSince = 0L

    /** Последний урон, который нанёс волк. */
    private var lastHitDealt = 0L

    /** Последний урон по волку. */
    private var lastHurtTaken = 0L

    /**
     * Until this time the wolf holds an ambush: targeting, attacks, retaliation and wandering are
     * all refused. ambushHolding makes the navigation stop run once per ambush and makes the
     * clean-up after it run once.
     */
    private var ambushUntil = 0L
    private var ambushHolding = false
    /**
     * Set by every m_7327_ call that passes the interval check, even when the hit is then
     * rejected; both m_7327_ and DirewolfAttackGoal measure ATTACK_INTERVAL_MS from it.
     */
    private var lastAttackAt = 0L

    /** Волк подошёл к цели (на 6+ блоков или вплотную) — только тогда копим подскок. */
    private var closeApproach = false
    /**
     * Distance to the tracked prey when tracking of that prey began; -1 means not yet measured.
     */
    private var approachStartDist = -1F
    /**
     * UUID of the prey the boost state belongs to; a different prey resets the approach and the
     * stacks.
     */
    private var boostPreyId: UUID? = null

    /**
     * When the wolf first stood still within melee reach; more than 6000 ms of it starts an
     * ambush.
     */
    private var standFightSince = 0L
    /**
     * lastSharePulseAt and shareLosWasBroken limit pack hints to one per stretch of continuous
     * sight of the prey.
     */
    private var lastSharePulseAt = 0L
    private var shareLosWasBroken = true
    /**
     * Prey found in detection range but outside aggression range; the wolf walks toward it without
     * making it the m_5448_ target.
     */
    private var detectPrey: LivingEntity? = null
    /**
     * Keyed by player UUID: the last selected slot and held item, and when the player was first
     * seen still. Both maps are cleared together once lastHands holds more than 64 entries.
     */
    private val lastHands = HashMap<UUID, Pair<Int, Item>>()
    private val stillSince = HashMap<UUID, Long>()
    /**
     * Pack detection bonus state; the bonus stays for PACK_BONUS_HOLD_MS after the cluster falls
     * below three wolves.
     */
    private var packBonusActive = false
    private var packBonusLostAt = 0L
    /**
     * Active armour shreds keyed by target UUID; a new shred on the same target replaces the entry
     * and its expiry.
     */
    private val shreds = HashMap<UUID, Shred>()

    /**
     * packHome is the block tickPackLeash leads back to; ambushCover is the block walked to during
     * an ambush, and tickAmbush clears it on every call outside an ambush.
     */
    private var packHome: BlockPos? = null
    private var ambushCover: BlockPos? = null

    /**
     * Four parts of the given sizes, which tickParts places from the front of the body to the
     * back; their ids follow the wolf's own id.
     */
    private val parts: Array<PartEntity<*>> = arrayOf(
        DirewolfPart(this, 1.5F, 1.5F),
        DirewolfPart(this, 1.6F, 1.85F),
        DirewolfPart(this, 1.5F, 1.65F),
        DirewolfPart(this, 1.2F, 1.2F),
    )

    init {
        m_274367_(1.0F)
        f_21363_ = -400 - f_19796_.m_188503_(400)
        // Reserves parts.size + 1 ids at once. If the counter holds 100, getAndAdd returns 100 and
        // leaves 105; the wolf takes 101 and the override of m_20234_ gives the parts 102 to 105.
        val base = f_19843_.getAndAdd(parts.size + 1) + 1
        m_20234_(base)
    }

    /**
     * Every time the wolf's id is set, the parts get the next consecutive ids, so wolf 101 has
     * parts 102, 103, 104 and 105.
     */
    override fun m_20234_(id: Int) {
        super.m_20234_(id)
        for (i in parts.indices) {
            parts[i].m_20234_(id + i + 1)
        }
    }

    /**
     * Registers the synced PACK flag with false; m_7350_ copies later changes into pack.
     */
    override fun m_8097_() {
        super.m_8097_()
        f_19804_.m_135372_(PACK, false)
    }

    override fun m_7350_(key: EntityDataAccessor<*>) {
        super.m_7350_(key)
        if (PACK == key) {
            pack = f_19804_.m_135370_(PACK)
        }
    }

    /**
     * Makes the wolf a pack member. It sets PACK, sets the base values of f_22276_ and f_22281_ to
     * 90 and 16 (the PACK_HP and PACK_DAMAGE figures), calls m_21153_(90F) and stores the current
     * block as packHome. Clearing persist hands m_6785_ back to super.
     */
    fun markPack(packId: UUID) {
        pack = true
        this.packId = packId
        f_19804_.m_135381_(PACK, true)
        persist = false
        m_21051_(Attributes.f_22276_)?.m_22100_(90.0)
        m_21051_(Attributes.f_22281_)?.m_22100_(16.0)
        m_21153_(90F)
        packHome = m_20183_()
    }

    fun setPackHome(pos: BlockPos) {
        packHome = pos.m_7949_()
    }

    override fun m_8099_() {
        f_21345_.m_25352_(0, FloatGoal(this))
        f_21345_.m_25352_(2, DirewolfAttackGoal(this))
        f_21345_.m_25352_(5, DirewolfWanderGoal(this))
        f_21345_.m_25352_(8, RandomLookAroundGoal(this))
        // The retaliation goal is refused during an ambush. An attacker that MorpgHerd.isHerdMob
        // accepts always goes to super. Otherwise a live player target is kept when a non-player
        // hits the wolf, and players with m_7500_ or m_5833_ true are never taken up as attackers.
        f_21346_.m_25352_(1, object : HurtByTargetGoal(this, DirewolfEntity::class.java) {
            override fun m_8036_(): Boolean {
                if ((this@DirewolfEntity as DirewolfEntity).isAmbushing()) return false
                val hurt = (f_26135_.m_21188_() as? LivingEntity)
                if (hurt != null && MorpgHerd.isHerdMob(hurt)) return super.m_8036_()
                val t = f_26135_.m_5448_()
                if (t is Player && t.m_6084_() && hurt !is Player) return false
                if (hurt is Player && (hurt.m_7500_() || hurt.m_5833_())) return false
                return super.m_8036_()
            }
        })
    }

    override fun m_6336_(): MobType = MobType.f_21641_

    override fun m_21222_(): Boolean = true

    override fun m_6573_(player: Player): Boolean = false

    /**
     * Wolves that earned persist through kills answer false without consulting super.
     */
    override fun m_6785_(distanceToClosestPlayer: Double): Boolean =
        if (persist) false else super.m_6785_(distanceToClosestPlayer)

    /**
     * Box HITBOX_WIDTH wide on x and z, centred on the position, rising HITBOX_HEIGHT from the
     * feet; with 1.32 it reaches 0.66 to each side.
     */
    override fun m_142242_(): AABB {
        val hw = HITBOX_WIDTH / 2.0
        return AABB(m_20185_() - hw, m_20186_(), m_20189_() - hw, m_20185_() + hw, m_20186_() + HITBOX_HEIGHT, m_20189_() + hw)
    }

    override fun m_6431_(pose: Pose, size: EntityDimensions): Float = EYE_HEIGHT

    override fun isMultipartEntity(): Boolean = true

    override fun getParts(): Array<PartEntity<*>> = parts

    /**
     * Here the base id comes from the packet; the parts are renumbered base + 1 onward, the same
     * scheme as m_20234_, and placed at once so they are not left at their initial position.
     */
    override fun m_141965_(packet: ClientboundAddEntityPacket) {
        super.m_141965_(packet)
        val base = packet.m_131496_()
        for (i in parts.indices) {
            parts[i].m_20234_(base + i + 1)
        }
        tickParts()
    }

    /**
     * Tests a flat slab 1.04 wide (0.52 each way) and 2.0E-6 tall centred on m_146892_(). The
     * result is true when a block the slab touches fails m_60795_, passes m_60828_ and has an
     * offset shape that overlaps the slab under BooleanOp.f_82689_. A set f_19794_ gives false at
     * once.
     */
    override fun m_5830_(): Boolean {
        if (f_19794_) return false
        val r = 0.52
        val box = AABB.m_165882_(m_146892_(), r, 1.0E-6, r)
        return BlockPos.m_121921_(box).anyMatch { pos ->
            val state = m_9236_().m_8055_(pos)
            !state.m_60795_() && state.m_60828_(m_9236_(), pos) &&
                Shapes.m_83157_(
                    state.m_60812_(m_9236_(), pos).m_83216_(pos.m_123341_().toDouble(), pos.m_123342_().toDouble(), pos.m_123343_().toDouble()),
                    Shapes.m_83064_(box),
                    BooleanOp.f_82689_,
                )
        }
    }

    override fun m_8119_() {
        super.m_8119_()
        // Resets the box from m_142242_ on every call so it follows the position, then moves the
        // parts after it.
        m_20011_(m_142242_())
        tickParts()
    }

    override fun m_8107_() {
        super.m_8107_()
        // Everything below runs only when f_46443_ is false; applyHuntAttributes runs last on
        // every call, so the hunt bonuses are re-synced continually.
        if (m_9236_().f_46443_) return
        val now = System.currentTimeMillis()
        // On every 20th value of f_19797_, m_21223_ rises by 1 up to m_21233_; a wolf at 110 of
        // 120 is back to 120 after ten such steps.
        if (f_19797_ % 20 == 0 && m_6084_() && m_21223_() < m_21233_()) {
            m_21153_((m_21223_() + 1F).coerceAtMost(m_21233_()))
        }
        tickChaseBoost(now)
        tickAmbush(now)
        tickPackShare(now)
        tickShred(now)
        applyHuntAttributes()
    }

    /**
     * Ignored players are dropped from both m_5448_ and detectPrey first. During an ambush a live
     * iron golem nearby ends it and the call returns; otherwise targets stay cleared and the wolf
     * paths to ambushCover. Outside an ambush detection runs before tickLostTarget, so a target
     * taken this call is followed at once, and tickPackLeash acts only when neither left anything
     * to chase.
     */
    override fun m_8024_() {
        super.m_8024_()
        if (m_9236_().f_46443_) return
        val t = m_5448_()
        if (t != null && t.isIgnoredPlayer()) m_6710_(null)
        detectPrey?.let { if (it.isIgnoredPlayer()) detectPrey = null }
        val now = System.currentTimeMillis()
        if (now < ambushUntil) {
            // ironGolemNearby looks only on every fifth f_19797_, so on the other calls this
            // branch behaves as if no golem were near.
            if (ironGolemNearby()) {
                ambushUntil = 0L
                return
            } else {
                m_6710_(null)
                detectPrey = null
                m_6703_(null)
                ambushCover?.let { c ->
                    pathTo(c.m_123341_() + 0.5, c.m_123342_().toDouble(), c.m_123343_() + 0.5, 1.0)
                }
                return
            }
        }
        tickDetectApproach(now)
        tickLostTarget(now)
        tickPackLeash(now)
    }

    /**
     * No attack during an ambush; non-living entities go straight to super. lastAttackAt is
     * updated before the hit, so a hit that m_6469_ rejects still uses up ATTACK_INTERVAL_MS.
     */
    override fun m_7327_(entity: Entity): Boolean {
        if (isAmbushing()) return false
        if (entity !is LivingEntity) return super.m_7327_(entity)
        // Игроков в креативе и наблюдателе не трогаем.
        if (entity.isIgnoredPlayer()) return false
        val now = System.currentTimeMillis()
        if (now - lastAttackAt < ATTACK_INTERVAL_MS) return false
        lastAttackAt = now
        lastHitDealt = now
        // Solo wolves deal BASE_DAMAGE plus huntDmg capped at 8, and pack wolves PACK_DAMAGE,
        // since huntDmg grows only for solo wolves. With huntDmg 3 the base hit is 27; a crit
        // makes it 67.5 and passes 20.25 to m_5634_.
        var damage = ((if (pack) PACK_DAMAGE else BASE_DAMAGE) + huntDmg.coerceAtMost(MAX_HUNT_DMG)).toFloat()
        // Each chance is tested against its own m_188501_ roll: pack wolves crit at 0.15 and stun
        // at 0.06, solo wolves at 0.2 and 0.1.
        val critChance = if (pack) 0.15F else 0.2F
        val stunChance = if (pack) 0.06F else 0.1F
        val crit = f_19796_.m_188501_() < critChance
        if (crit) {
            damage *= 2.5F
            m_5634_(damage * 0.3F)
            // A crit against a player also calls m_36384_(true) and puts a cooldown of 124 on
            // Items.f_42740_ through m_36335_.
            if (entity is Player) {
                entity.m_36384_(true)
                entity.m_36335_().m_41524_(Items.f_42740_, 2 * 62)
            }
        }
        val hit = entity.m_6469_(MorpgDamage.direwolf(m_9236_(), this), damage)
        // Stun and armour shred come together, only after a landed hit and a passed stun roll; the
        // stun lasts 1100 ms.
        if (hit && f_19796_.m_188501_() < stunChance) {
            MorpgCombat.applyStun(entity, 1100L, true)
            shredArmor(entity)
        }
        return hit
    }

    /**
     * Only landed damage whose source lacks tag f_268738_ counts as damage taken for the ambush
     * check in tickAmbush; an IronGolem source also ends any running ambush at once.
     */
    override fun m_6469_(source: DamageSource, amount: Float): Boolean {
        val hit = super.m_6469_(source, amount)
        if (hit && !source.m_269533_(DamageTypeTags.f_268738_)) {
            lastHurtTaken = System.currentTimeMillis()
            if (source.m_7639_() is IronGolem) ambushUntil = 0L
        }
        return hit
    }

    /**
     * Only solo wolves grow from kills. A player kill adds 5 to huntHp and 1 to huntDmg and sets
     * persist, so huntDmg reaches its cap after 8 player kills and huntHp after 18. Animals,
     * villagers and iron golems add 1 to huntHp, start the peaceful cooldown and set persist from
     * the sixth such kill on. IllusionEntity and every other victim add nothing.
     */
    override fun m_214076_(level: ServerLevel, victim: LivingEntity): Boolean {
        val ok = super.m_214076_(level, victim)
        if (ok && !pack) {
            when (victim) {
                is Player -> {
                    playerKills++
                    persist = true
                    huntHp = (huntHp + 5F).coerceAtMost(MAX_HUNT_HP)
                    huntDmg = (huntDmg + 1F).coerceAtMost(MAX_HUNT_DMG)
                    m_5634_(5F)
                }
                is IllusionEntity -> {}
                is Animal, is AbstractVillager, is IronGolem -> {
                    peacefulKills++
                    if (peacefulKills > 5) persist = true
                    huntHp = (huntHp + 1F).coerceAtMost(MAX_HUNT_HP)
                    m_5634_(1F)
                    huntPeaceCd = System.currentTimeMillis() + HUNT_PEACE_CD_MS
                }
                else -> {}
            }
            applyHuntAttributes()
        }
        return ok
    }

    /**
     * Three stacks drop every time with random counts; the middle one is skipped when its roll
     * comes out 0. A separate m_188501_ roll decides teeth: pack wolves get one below 0.08, solo
     * wolves get two below 0.05 and one from 0.05 up to 0.2.
     */
    override fun m_7472_(source: DamageSource, looting: Int, recentlyHit: Boolean) {
        super.m_7472_(source, looting, recentlyHit)
        m_19983_(ItemStack(Items.f_42583_, 4 + f_19796_.m_188503_(8)))
        val leather = f_19796_.m_188503_(5)
        if (leather > 0) m_19983_(ItemStack(Items.f_42454_, leather))
        m_19983_(ItemStack(Items.f_42500_, 2 + f_19796_.m_188503_(4)))
        val roll = f_19796_.m_188501_()
        if (pack) {
            if (roll < 0.08F) m_19983_(ItemStack(ModItems.DIREWOLF_TOOTH.get()))
        } else if (roll < 0.05F) {
            m_19983_(ItemStack(ModItems.DIREWOLF_TOOTH.get(), 2))
        } else if (roll < 0.2F) {
            m_19983_(ItemStack(ModItems.DIREWOLF_TOOTH.get()))
        }
    }

    override fun m_7515_(): SoundEvent = ModSounds.DIREWOLF_AMBIENT.get()
    override fun m_7975_(source: DamageSource): SoundEvent = ModSounds.DIREWOLF_HURT.get()
    override fun m_5592_(): SoundEvent = ModSounds.DIREWOLF_DEATH.get()
    override fun m_8100_(): Int = AMBIENT_SOUND_INTERVAL
    /**
     * Only calls where m_188503_(3) returns 0 reach super, so fewer sounds play than
     * AMBIENT_SOUND_INTERVAL alone would give.
     */
    override fun m_8032_() {
        if (f_19796_.m_188503_(3) != 0) return
        super.m_8032_()
    }
    override fun m_6121_(): Float = 1.05F
    /**
     * The difference of two rolls, scaled by 0.06, spreads the value evenly on both sides of 0.78.
     */
    override fun m_6100_(): Float = 0.78F + (f_19796_.m_188501_() - f_19796_.m_188501_()) * 0.06F
    override fun m_6147_(): Boolean = false

    /**
     * States matched by passesThrough skip super entirely, so this method applies no block effect
     * to the wolf for them.
     */
    override fun m_7601_(state: BlockState, motion: Vec3) {
        if (passesThrough(state)) return
        super.m_7601_(state, motion)
    }

    /**
     * Saves pack identity and kill growth only. Ambush, chase, last-known and shred state are not
     * saved and start empty after loading; packHome is written only when one is set.
     */
    override fun m_7380_(tag: CompoundTag) {
        super.m_7380_(tag)
        tag.m_128379_("Pack", pack)
        tag.m_128362_("PackId", packId)
        tag.m_128350_("HuntHp", huntHp)
        tag.m_128350_("HuntDmg", huntDmg)
        tag.m_128405_("PeacefulKills", peacefulKills)
        tag.m_128405_("PlayerKills", playerKills)
        tag.m_128379_("Persist", persist)
        tag.m_128356_("HuntPeaceCd", huntPeaceCd)
        packHome?.let {
            tag.m_128405_("PackHomeX", it.m_123341_())
            tag.m_128405_("PackHomeY", it.m_123342_())
            tag.m_128405_("PackHomeZ", it.m_123343_())
        }
    }

    /**
     * PACK is pushed into synced data so the synced flag and pack agree. A missing PackId leaves
     * packId at its initial value, packHome is read only when PackHomeX exists, and
     * applyHuntAttributes puts the saved bonuses back at once.
     */
    override fun m_7378_(tag: CompoundTag) {
        super.m_7378_(tag)
        pack = tag.m_128471_("Pack")
        f_19804_.m_135381_(PACK, pack)
        packId = if (tag.m_128403_("PackId")) tag.m_128342_("PackId") else UUID(0L, 0L)
        huntHp = tag.m_128457_("HuntHp")
        huntDmg = tag.m_128457_("HuntDmg")
        peacefulKills = tag.m_128451_("PeacefulKills")
        playerKills = tag.m_128451_("PlayerKills")
        persist = tag.m_128471_("Persist")
        huntPeaceCd = tag.m_128454_("HuntPeaceCd")
        if (tag.m_128441_("PackHomeX")) {
            packHome = BlockPos(tag.m_128451_("PackHomeX"), tag.m_128451_("PackHomeY"), tag.m_128451_("PackHomeZ"))
        }
        applyHuntAttributes()
    }

    /**
     * A hint is taken only outside an ambush, with no target, no live hint and no point of the
     * wolf's own. A hint taken at t lives until t+2000; another hint at t+1500 is ignored, while
     * one at t+2500 replaces it. Clearing lastPosCheck leaves the point to the lastKnownFromShare
     * path of tickLostTarget.
     */
    fun receivePackHint(pos: BlockPos) {
        val now = System.currentTimeMillis()
        if (now < ambushUntil || m_5448_() != null) return
        // Действующую подсказку стаи не перетираем.
        if (lastKnownFromShare && now < lastKnownUntil) return
        // Собственную точку подсказка стаи тоже не перетирает.
        if (lastKnownTarget != null && !lastKnownFromShare) return
        lastKnownTarget = pos
        lastKnownUntil = now + PACK_SHARE_MS
        // Точка получена от стаи.
        lastKnownFromShare = true
        sniffDoneAtLast = false
        lastPosCheck = false
        pathTo(pos.m_123341_() + 0.5, pos.m_123342_().toDouble(), pos.m_123343_() + 0.5, CHASE_SPEED)
    }

    /**
     * Looks for a live IronGolem within 8 blocks of the bounding box, but only when f_19797_ is a
     * multiple of 5; on every other call it reports false.
     */
    private fun ironGolemNearby(): Boolean {
        if (f_19797_ % 5 != 0) return false
        return m_9236_().m_45976_(IronGolem::class.java, m_20191_().m_82400_(8.0)).any { it.m_6084_() }
    }

    fun isAmbushing(): Boolean = System.currentTimeMillis() < ambushUntil

    /**
     * True only for solo wolves past the peaceful-kill cooldown.
     */
    private fun canHuntPeaceful(): Boolean =
        !pack && System.currentTimeMillis() >= huntPeaceCd

    /**
     * Detection reaches further than aggression: solo 42 by 14 against 36 by 12, pack 30 by 10
     * against 24 by 8. Pack detection can also gain 10 from packDetectBonus, giving 40.
     */
    private fun detectH(): Double = (if (pack) DETECT_H_PACK else DETECT_H_SOLO) + packDetectBonus()
    private fun detectV(): Double = if (pack) DETECT_V_PACK else DETECT_V_SOLO
    private fun agrH(): Double = if (pack) AGR_H_PACK else AGR_H_SOLO
    private fun agrV(): Double = if (pack) AGR_V_PACK else AGR_V_SOLO

    /**
     * Counts live wolves of the same pack within 8 blocks; with itself, three or more turn the
     * bonus on. Once the group is smaller, the bonus lasts PACK_BONUS_HOLD_MS from the first call
     * that saw it smaller. For a break seen at t, the bonus holds through t+2999 and is gone at
     * t+3000. The timer advances only when detectH is called.
     */
    private fun packDetectBonus(): Double {
        if (!pack) return 0.0
        val now = System.currentTimeMillis()
        val nearSame = m_9236_().m_45976_(DirewolfEntity::class.java, m_20191_().m_82400_(PACK_CLUSTER_RANGE))
            .count { it != this && it.m_6084_() && it.pack && it.packId == packId }
        val clustered = nearSame + 1 >= 3
        if (clustered) {
            packBonusActive = true
            packBonusLostAt = 0L
        } else if (packBonusActive) {
            if (packBonusLostAt == 0L) packBonusLostAt = now
            if (now - packBonusLostAt >= PACK_BONUS_HOLD_MS) packBonusActive = false
        }
        return if (packBonusActive) PACK_DETECT_BONUS else 0.0
    }

    /**
     * Horizontal distance is measured between x and z centres, vertical distance between feet
     * heights. A solo wolf with a target 40 blocks away passes detection (42) but fails aggression
     * (36), so that target can only become detectPrey. Players still for STILL_LOSE_MS and
     * entities failing m_142582_ are refused, and nothing is acquired during an ambush.
     */
    private fun canAcquire(target: LivingEntity, agression: Boolean): Boolean {
        if (!target.m_6084_() || target === this || target.isIgnoredPlayer()) return false
        val now = System.currentTimeMillis()
        if (now < ambushUntil) return false
        val dx = abs(target.m_20185_() - m_20185_())
        val dz = abs(target.m_20189_() - m_20189_())
        val h = sqrt(dx * dx + dz * dz)
        val v = abs(target.m_20186_() - m_20186_())
        val limH = if (agression) agrH() else detectH()
        val limV = if (agression) agrV() else detectV()
        if (h > limH || v > limV) return false
        if (target is Player && playerStillMs(target) >= STILL_LOSE_MS) return false
        if (!m_142582_(target)) return false
        return true
    }

    /**
     * Чует цель не дальше 8 блоков: невидимую всегда, иначе — только
     * через препятствие толщиной 1–2 блока.
     */
    private fun sniff(target: LivingEntity): Boolean {
        if (m_20270_(target) > SNIFF_RANGE) return false
        if (target.m_20145_()) return true
        val thick = obstacleThickness(target)
        // 0 means nothing solid lies in the way, which is left to the sight checks; 3 or more
        // counts as too thick.
        return thick in 1..2
    }

    /** Эвристика: сколько блоков сплошняка вдоль прямой глаз→цель. */
    private fun obstacleThickness(target: LivingEntity): Int {
        val eye = m_146892_()
        val to = target.m_146892_()
        val dir = to.m_82546_(eye)
        val len = dir.m_82553_()
        if (len < 1e-2) return 0
        // Walks in 0.25-block steps from eye to eye, so a 5-block gap takes 21 steps. Each block
        // position counts once, and the blocks at either entity's m_20183_ are skipped. States
        // passing m_60795_ or with an m_83281_ shape are skipped too. Counting stops at 3, since
        // sniff only needs to tell 1 or 2 from more.
        val step = dir.m_82541_().m_82490_(0.25)
        var p = eye
        val steps = (len / 0.25).toInt() + 1
        var solid = 0
        var last: BlockPos? = null
        val myFoot = m_20183_()
        val theirFoot = target.m_20183_()
        for (i in 0 until steps) {
            p = p.m_82549_(step)
            val bp = BlockPos.m_274446_(p)
            if (bp == last) continue
            last = bp
            if (bp == myFoot || bp == theirFoot) continue
            val st = m_9236_().m_8055_(bp)
            if (st.m_60795_()) continue
            if (st.m_60812_(m_9236_(), bp).m_83281_()) continue
            solid++
            if (solid > 2) return solid
        }
        return solid
    }

    /**
     * A player counts as still only if f_36096_ is f_36095_ and the selected slot and held item
     * match the previous call. The yaw and pitch must also be within 0.05 of their previous
     * values, squared horizontal motion must be at most 1.0E-5, and f_20911_ and m_6117_ must be
     * false.
     */
    private fun isPlayerStill(player: Player): Boolean {
        // Ограничиваем размер кэшей.
        if (lastHands.size > 64) {
            lastHands.clear()
            stillSince.clear()
        }
        if (player.f_36096_ !== player.f_36095_) return false
        val sel = player.m_150109_().f_35977_
        val item = player.m_150109_().m_36056_().m_41720_()
        // The return inside run leaves isPlayerStill itself, after the new slot and item have
        // already been stored for the next comparison.
        previous@ run {
            val prev = lastHands.put(player.m_20148_(), sel to item)
            val handChanged = prev != null && (prev.first != sel || prev.second != item)
            if (handChanged) return false
        }
        val lookChanged = abs(player.m_146909_() - player.f_19860_) > 0.05F ||
            abs(player.m_146908_() - player.f_19859_) > 0.05F
        val moving = player.m_20184_().m_165925_() > 1.0E-5
        return !moving && !lookChanged && !player.f_20911_ && !player.m_6117_()
    }

    /**
     * Returns how long the player has been still; any call that finds the player not still removes
     * the start, so the next still call begins at zero. A player still since t yields 1600 at
     * t+1600, which passes STILL_LOSE_MS. Calls from canAcquire, tickDetectApproach and
     * tickPackShare all update the same cached hand state.
     */
    private fun playerStillMs(player: Player): Long {
        if (!isPlayerStill(player)) {
            stillSince.remove(player.m_20148_())
            return 0L
        }
        val now = System.currentTimeMillis()
        return now - stillSince.getOrPut(player.m_20148_()) { now }
    }

    /**
     * The boost follows m_5448_, or detectPrey when there is no target. closeApproach turns true
     * once the wolf has closed APPROACH_NO_BOOST blocks since tracking began, or is within that
     * distance: a start at 20 qualifies at 14. After that, moving on level ground and out of reach
     * for 2000 ms or more adds one stack per second. Six stacks make +60% on f_22279_. When that
     * stops, stacks fall to 0 more than 1000 ms after the last stack window.
     */
    private fun tickChaseBoost(now: Long) {
        val target = m_5448_()
        val trackPrey = target ?: detectPrey
        val hunting = target != null || lastPosCheck || lastKnownFromShare || detectPrey != null
        val moving = m_20184_().m_165925_() > 0.002
        val levelGround = abs(m_20184_().f_82480_) < 0.08
        val reach = target?.let { meleeReach(it) } ?: 2.45
        val inMelee = target != null && m_20270_(target) <= reach

        if (trackPrey != null) {
            val dist = m_20270_(trackPrey)
            // Switching prey restarts the approach measurement and drops every stack.
            if (boostPreyId != trackPrey.m_20148_()) {
                boostPreyId = trackPrey.m_20148_()
                approachStartDist = dist
                closeApproach = false
                outOfReachSince = 0L
                chaseBoostStacks = 0
                chaseBoostUntil = 0L
            }
            if (approachStartDist < 0F) approachStartDist = dist
            if (!closeApproach) {
                closeApproach = approachStartDist - dist >= APPROACH_NO_BOOST || dist <= APPROACH_NO_BOOST
            }
            if (target != null && closeApproach && !inMelee) {
                if (outOfReachSince == 0L) outOfReachSince = now
            } else {
                outOfReachSince = 0L
            }
        } else {
            closeApproach = false
            approachStartDist = -1F
            boostPreyId = null
            outOfReachSince = 0L
        }

        val growing = target != null && closeApproach && moving && levelGround && !inMelee &&
            outOfReachSince > 0L && now - outOfReachSince >= CHASE_BOOST_NEED_MS
        if (growing) {
            if (now >= chaseBoostUntil) {
                chaseBoostStacks = min(CHASE_BOOST_MAX, chaseBoostStacks + 1)
                chaseBoostUntil = now + 1000L
            }
        } else if (now > chaseBoostUntil + 1000L) {
            chaseBoostStacks = 0
        }

        // Подскок копится только при реальном подходе к цели и после 2 с отставания.
        MorpgAttributeHelper.syncTransient(
            m_21051_(Attributes.f_22279_),
            CHASE_UUID,
            "mmorpg_direwolf_chase",
            chaseBoostStacks * 0.1,
            AttributeModifier.Operation.MULTIPLY_TOTAL,
        )
        // Set on every call: CHASE_SPEED while any hunting state is set, otherwise WANDER_SPEED.
        m_7910_(if (hunting) CHASE_SPEED.toFloat() else WANDER_SPEED.toFloat())
    }

    /**
     * During an ambush targets are cleared on every call and navigation is stopped once; a nearby
     * iron golem ends the ambush instead. The first call after an ambush resets hurt and hit
     * times, noLosSince, m_6703_ and the last known point once.
     */
    private fun tickAmbush(now: Long) {
        if (now < ambushUntil) {
            if (!ironGolemNearby()) {
                m_6710_(null)
                detectPrey = null
                m_6703_(null)
                if (!ambushHolding) {
                    ambushHolding = true
                    f_21344_.m_26573_()
                }
                return
            }
            ambushUntil = 0L
        }
        if (ambushHolding) {
            ambushHolding = false
            lastHurtTaken = 0L
            lastHitDealt = 0L
            noLosSince = 0L
            m_6703_(null)
            clearLastKnown()
        }
        ambushCover = null

        val target = m_5448_() ?: detectPrey
        if (target == null || !target.m_6084_()) {
            stuckSince = 0L
            standFightSince = 0L
            return
        }

        // "Stopped" means squared horizontal motion of at most 0.0008. stuckSince times standing
        // out of reach and standFightSince times standing within reach; moving resets whichever
        // one applies.
        val inMelee = m_20270_(target) <= meleeReach(target)
        val stopped = m_20184_().m_165925_() <= 0.0008
        if (inMelee) {
            stuckSince = 0L
            if (stopped) {
                if (standFightSince == 0L) standFightSince = now
            } else {
                standFightSince = 0L
            }
        } else {
            standFightSince = 0L
            if (stopped) {
                if (stuckSince == 0L) stuckSince = now
            } else {
                stuckSince = 0L
            }
        }
        // Iron golem targets still update the timers but never start an ambush.
        if (target is IronGolem) return

        // Three triggers start an ambush. The first is standing out of reach for more than 6000
        // ms, the second standing within reach for more than 6000 ms. The third needs damage taken
        // since the last ambush ended and 3500 ms without further damage, while the last hit dealt
        // is older than the last damage taken. Hurt at t and never hitting back leads to an ambush
        // at t+3500.
        val stuckLong = !inMelee && stuckSince > 0L && now - stuckSince > 6000L
        val freeAttack = inMelee && standFightSince > 0L && now - standFightSince > 6000L
        val okNoHits = lastHurtTaken > ambushUntil && now - lastHurtTaken >= 3500L &&
            lastHitDealt < lastHurtTaken

        if (stuckLong || freeAttack || okNoHits) {
            beginAmbush(now, target)
        }
    }

    /**
     * With sight of the target, the loss timer resets and the wolf's own point is dropped unless
     * it is under check. On the first loss of sight the target's block is stored with an 8000 ms
     * life, and the wolf paths there. After LOS_LOSE_MS the target is dropped, navigation stops
     * and lastPosCheck starts with a fresh 8000 ms. Lost at t, the target goes at t+3000 and the
     * point lives until t+11000.
     */
    private fun tickLostTarget(now: Long) {
        if (now < ambushUntil) return
        val target = m_5448_()
        if (target != null) {
            if (m_142582_(target)) {
                noLosSince = 0L
                // Вернулись в LoS — отбросили память о точке.
                if (lastKnownTarget != null && !lastPosCheck && !lastKnownFromShare) {
                    lastKnownTarget = null
                    lastKnownUntil = 0L
                    sniffDoneAtLast = false
                }
                return
            }
            if (noLosSince == 0L) {
                noLosSince = now
                lastKnownTarget = target.m_20183_()
                lastKnownUntil = now + OWN_LAST_KNOWN_MS
                lastKnownFromShare = false
                sniffDoneAtLast = false
            }
            // The point stays where sight was lost; the target's current block is used only if the
            // point was cleared meanwhile.
            val known = lastKnownTarget ?: target.m_20183_().also { lastKnownTarget = it }
            if (now - noLosSince >= LOS_LOSE_MS) {
                m_6710_(null)
                f_21344_.m_26573_()
                // Своя точка живёт 8 с с момента сброса цели.
                lastKnownUntil = now + OWN_LAST_KNOWN_MS
                lastKnownFromShare = false
                sniffDoneAtLast = false
                lastPosCheck = true
            } else {
                pathTo(known.m_123341_() + 0.5, known.m_123342_().toDouble(), known.m_123343_() + 0.5, CHASE_SPEED)
            }
            return
        }

        // Without a target, a point survives only under lastPosCheck or as a pack hint; any other
        // point is forgotten unless detectPrey is still using it.
        noLosSince = 0L
        if (!lastPosCheck && !lastKnownFromShare) {
            // Фаза окончена и детект-цели нет — забываем точку сразу.
            if (lastKnownTarget != null && detectPrey == null) clearLastKnown()
            return
        }
        val known = lastKnownTarget ?: return
        if (now > lastKnownUntil) {
            clearLastKnown()
            return
        }
        val near = sqrt(
            (m_20185_() - known.m_123341_()) * (m_20185_() - known.m_123341_()) +
                (m_20189_() - known.m_123343_()) * (m_20189_() - known.m_123343_()),
        )
        // Measured on x and z to the block's corner; beyond 2.5 the wolf keeps walking toward the
        // point.
        if (near > 2.5) {
            pathTo(known.m_123341_() + 0.5, known.m_123342_().toDouble(), known.m_123343_() + 0.5, CHASE_SPEED)
            return
        }
        // Дошли до последней позиции: подсказку стаи сбрасываем сразу, у своей точки принюхиваемся один раз.
        if (lastKnownFromShare) {
            clearLastKnown()
            return
        }
        if (sniffDoneAtLast) {
            clearLastKnown()
            return
        }
        sniffDoneAtLast = true
        // The box reaches SNIFF_RANGE from the point, one block further on the upper sides so the
        // point's own block is covered. Candidates rank as in huntRank and ties keep the first
        // found. sniff measures from the wolf, which is within 2.5 of the point here. Both
        // outcomes clear the point and end lastPosCheck.
        val sniffBox = AABB(
            known.m_123341_() - SNIFF_RANGE, known.m_123342_() - SNIFF_RANGE, known.m_123343_() - SNIFF_RANGE,
            known.m_123341_() + SNIFF_RANGE + 1.0, known.m_123342_() + SNIFF_RANGE + 1.0, known.m_123343_() + SNIFF_RANGE + 1.0,
        )
        // Нюх тех же правил, что и поиск: по приоритету — игрок, голем, житель, мирный.
        var bestEntity: LivingEntity? = null
        var bestRank = Int.MAX_VALUE
        for (e in m_9236_().m_45976_(LivingEntity::class.java, sniffBox)) {
            if (e is DirewolfEntity) continue
            val rank = huntRank(e) ?: continue
            if ((e is Animal || e is AbstractVillager) && !canHuntPeaceful()) continue
            if (!sniff(e)) continue
            if (rank < bestRank) {
                bestRank = rank
                bestEntity = e
            }
        }
        if (bestEntity != null) {
            m_6710_(bestEntity)
            clearLastKnown()
        } else {
            clearLastKnown()
        }
    }

    /**
     * Does nothing during an ambush. The branches run in priority order and each returns: first a
     * live target, then the last-position or hint phase, then the general search.
     */
    private fun tickDetectApproach(now: Long) {
        if (now < ambushUntil) return
        // A dead target is dropped, and so is the last known point unless it came from a pack
        // hint.
        if (m_5448_()?.m_6084_() == false) {
            m_6710_(null)
            if (!lastKnownFromShare) clearLastKnown()
        }
        // A live target that is not a player gives way to a player in detection range. The player
        // becomes the target when also in aggression range; otherwise the wolf drops its target
        // and stalks the player as detectPrey.
        if (m_5448_()?.m_6084_() == true) {
            if (m_5448_() !is Player) {
                // Пока цель не игрок, высматриваем игрока поблизости.
                val better = findBestHunt(agression = false, playersOnly = true)
                if (better != null) {
                    if (canAcquire(better, agression = true)) {
                        m_6710_(better)
                        detectPrey = null
                    } else {
                        m_6710_(null)
                        detectPrey = better
                        if (!lastPosCheck && !lastKnownFromShare) {
                            // Новая добыча — старую точку забываем.
                            lastKnownTarget = null
                            lastKnownUntil = 0L
                            sniffDoneAtLast = false
                        }
                        pathTo(better.m_20185_(), better.m_20186_(), better.m_20189_(), CHASE_SPEED)
                    }
                    return
                }
            }
            detectPrey = null
            return
        }
        // While a last point is checked or a hint followed, only targets in aggression range are
        // taken; detection-range finds are ignored.
        if (lastPosCheck || lastKnownFromShare) {
            val target = findBestHunt(agression = true)
            if (target != null) {
                m_6710_(target)
                detectPrey = null
                clearLastKnown()
            }
            return
        }

        val candidate = findBestHunt(agression = false)
        if (candidate == null) {
            detectPrey?.let { prey0 ->
                if (prey0.m_6084_()) {
                    if (m_142582_(prey0)) {
                        noLosSince = 0L
                        // Игрок замер — теряем его.
                        if (prey0 is Player && playerStillMs(prey0) >= STILL_LOSE_MS) {
                            detectPrey = null
                            f_21344_.m_26573_()
                            return
                        }
                        pathTo(prey0.m_20185_(), prey0.m_20186_(), prey0.m_20189_(), CHASE_SPEED)
                    } else {
                        // On the first loss of sight only the block is stored, not a new
                        // lastKnownUntil, so the lastPosCheck phase and its 8000 ms life begin
                        // only after LOS_LOSE_MS.
                        if (noLosSince == 0L) {
                            noLosSince = now
                            lastKnownTarget = prey0.m_20183_()
                        }
                        if (now - noLosSince >= LOS_LOSE_MS) {
                            // LoS потерян — переходим к режиму последней позиции.
                            lastKnownUntil = now + OWN_LAST_KNOWN_MS
                            lastKnownFromShare = false
                            lastPosCheck = true
                            sniffDoneAtLast = false
                            detectPrey = null
                        } else {
                            // Пока время не вышло — идём к последней точке.
                            val known = lastKnownTarget ?: prey0.m_20183_()
                            pathTo(known.m_123341_() + 0.5, known.m_123342_().toDouble(), known.m_123343_() + 0.5, CHASE_SPEED)
                        }
                    }
                } else {
                    detectPrey = null
                    f_21344_.m_26573_()
                }
            }
            return
        }
        // A candidate in aggression range becomes the target at once; otherwise it stays
        // detectPrey and the wolf walks toward it.
        noLosSince = 0L
        detectPrey = candidate
        if (canAcquire(candidate, agression = true)) {
            m_6710_(candidate)
            detectPrey = null
            return
        }
        pathTo(candidate.m_20185_(), candidate.m_20186_(), candidate.m_20189_(), CHASE_SPEED)
    }

    /**
     * Applies only to pack wolves with a home, outside an ambush and with no chase state set.
     * Beyond 18 blocks on x and z the wolf walks back at WANDER_SPEED; at 15 and 12 from home it
     * is 19.2 away, so it returns.
     */
    private fun tickPackLeash(now: Long) {
        if (!pack || now < ambushUntil) return
        val home = packHome ?: return
        if (m_5448_() != null || lastPosCheck || lastKnownFromShare || detectPrey != null) return
        val d = sqrt(
            (m_20185_() - home.m_123341_()) * (m_20185_() - home.m_123341_()) +
                (m_20189_() - home.m_123343_()) * (m_20189_() - home.m_123343_()),
        )
        if (d > 18.0) pathTo(home.m_123341_() + 0.5, home.m_123342_().toDouble(), home.m_123343_() + 0.5, WANDER_SPEED)
    }

    /**
     * Grows with the target's width: 0.6 gives 2.75. DirewolfAttackGoal squares the same formula.
     */
    private fun meleeReach(target: LivingEntity): Double =
        2.45 + target.m_20205_() * 0.5

    private fun LivingEntity.isIgnoredPlayer(): Boolean {
        if (this !is Player) return false
        return m_7500_() || m_5833_()
    }

    /**
     * Lower ranks win: players 0, iron golems 1, villagers 2, animals 3. IllusionEntity is tested
     * before Animal, so it never ranks even if it is one; ignored players and everything else
     * return null.
     */
    private fun huntRank(e: LivingEntity): Int? = when (e) {
        is Player -> if (e.isIgnoredPlayer()) null else 0
        is IronGolem -> 1
        is AbstractVillager -> 2
        is IllusionEntity -> null
        is Animal -> 3
        else -> null
    }

    /**
     * The expanded box only gathers candidates, and canAcquire applies the exact horizontal
     * radius. Lowest rank wins, then shortest distance, so a player 30 blocks off beats a villager
     * at 5.
     */
    private fun findBestHunt(agression: Boolean, playersOnly: Boolean = false): LivingEntity? {
        val h = if (agression) agrH() else detectH()
        val v = if (agression) agrV() else detectV()
        val box = m_20191_().m_82377_(h, v, h)
        var best: LivingEntity? = null
        var bestRank = Int.MAX_VALUE
        var bestDist = Float.MAX_VALUE
        for (e in m_9236_().m_45976_(LivingEntity::class.java, box)) {
            if (e === this || e is DirewolfEntity) continue
            if (playersOnly && e !is Player) continue
            val rank = huntRank(e) ?: continue
            if (e is Animal || e is AbstractVillager) {
                if (!canHuntPeaceful()) continue
            }
            if (!canAcquire(e, agression = agression)) continue
            val dist = m_20270_(e)
            if (rank < bestRank || (rank == bestRank && dist < bestDist)) {
                bestRank = rank
                bestDist = dist
                best = e
            }
        }
        return best
    }

    /**
     * The target is preferred over detectPrey; each must be alive and pass m_142582_.
     */
    private fun seenPrey(): LivingEntity? {
        m_5448_()?.let { t ->
            if (t.m_6084_() && m_142582_(t)) return t
        }
        detectPrey?.let { d ->
            if (d.m_6084_() && m_142582_(d)) return d
        }
        return null
    }

    /**
     * Clearing also ends lastPosCheck and any pack hint, which re-enables DirewolfWanderGoal when
     * no target or detectPrey is left.
     */
    private fun clearLastKnown() {
        lastKnownTarget = null
        lastKnownUntil = 0L
        lastKnownFromShare = false
        sniffDoneAtLast = false
        lastPosCheck = false
    }

    /**
     * Starts a 30 000 ms ambush. It drops every target, stops navigation and picks cover hidden
     * from the prey, then resets the chase, boost and fight timers so the state after the ambush
     * starts clean. Cover can be null when both searches fail; the wolf then stays put.
     */
    private fun beginAmbush(now: Long, from: LivingEntity) {
        ambushUntil = now + AMBUSH_MS
        ambushHolding = false
        m_6710_(null)
        detectPrey = null
        f_21344_.m_26573_()
        val cover = findCover(from) ?: randomCoverPos()
        ambushCover = cover
        clearLastKnown()
        closeApproach = false
        approachStartDist = -1F
        boostPreyId = null
        stuckSince = 0L
        standFightSince = 0L
        outOfReachSince = 0L
        chaseBoostStacks = 0
        lastHurtTaken = 0L
        lastHitDealt = 0L
    }

    /**
     * Keeps the current path when its end is within 2.5 blocks of the request on both x and z and
     * m_26571_() is false; y is not compared. Prey moving around therefore causes a new path only
     * after it has moved about 2.5 blocks.
     */
    private fun pathTo(tx: Double, ty: Double, tz: Double, speed: Double) {
        val nav = f_21344_
        val cur = nav.m_26567_()
        // Не пересчитываем путь, если цель пути почти не сдвинулась и путь ещё идёт.
        val same = cur != null &&
            abs(cur.m_123341_() + 0.5 - tx) < 2.5 &&
            abs(cur.m_123343_() + 0.5 - tz) < 2.5
        if (same && !nav.m_26571_()) return
        nav.m_26519_(tx, ty, tz, speed)
    }

    /**
     * Scores up to 24 random candidates and keeps the best; only a positive score counts,
     * otherwise it returns null and beginAmbush uses one unscored candidate.
     */
    private fun findCover(from: LivingEntity): BlockPos? {
        var best: BlockPos? = null
        var bestScore = 0
        repeat(24) {
            val pos = coverCandidate() ?: return@repeat
            val score = coverScore(from, pos)
            if (score > bestScore) {
                bestScore = score
                best = pos
            }
        }
        return if (bestScore > 0) best else null
    }

    private fun randomCoverPos(): BlockPos? = coverCandidate()

    /**
     * Picks a random angle and a distance of 18 plus m_188503_(7), then takes the
     * MOTION_BLOCKING_NO_LEAVES heightmap top there. It is rejected when m_6857_().m_61937_ fails
     * or the block below fails m_280296_; otherwise that top position is returned.
     */
    private fun coverCandidate(): BlockPos? {
        val dist = 18 + f_19796_.m_188503_(7)
        val ang = f_19796_.m_188500_() * Math.PI * 2.0
        val x = m_146903_() + (cos(ang) * dist).toInt()
        val z = m_146907_() + (sin(ang) * dist).toInt()
        val top = m_9236_().m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, BlockPos(x, m_146904_(), z))
        if (!m_9236_().m_6857_().m_61937_(top)) return null
        val below = m_9236_().m_8055_(top.m_7495_())
        if (!below.m_280296_()) return null
        return top
    }

    /**
     * The ray runs from the prey's m_146892_ to a point one block above the candidate's base. A
     * blocked ray scores +3 and a clear one -2. Being 2 or more blocks lower adds 2, 2 or more
     * higher adds 1, and 2 or more solid horizontal neighbours by m_60815_ add 2, one adds 1. A
     * hidden spot 3 lower with 2 solid sides scores 7; an open, level spot scores -2 and is
     * rejected.
     */
    private fun coverScore(from: LivingEntity, pos: BlockPos): Int {
        val center = Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + 1.0, pos.m_123343_() + 0.5)
        val ray = m_9236_().m_45547_(
            ClipContext(from.m_146892_(), center, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, from),
        )
        var score = 0
        if (ray.m_6662_() == HitResult.Type.BLOCK) score += 3 else score -= 2
        val dy = pos.m_123342_() - from.m_146904_()
        if (dy <= -2) score += 2
        if (dy >= 2) score += 1
        var solid = 0
        for (dir in Direction.Plane.HORIZONTAL) {
            if (m_9236_().m_8055_(pos.m_121945_(dir)).m_60815_()) solid++
        }
        if (solid >= 2) score += 2 else if (solid == 1) score += 1
        return score
    }

    /**
     * Applies only to pack wolves with a packId set. Losing sight of the prey, or the prey being a
     * player still for STILL_LOSE_MS, re-arms the pulse. The next sight sends the prey's block to
     * same-pack wolves within 16 blocks across and 8 up or down, and receivePackHint applies its
     * own refusals.
     */
    private fun tickPackShare(now: Long) {
        if (!pack || packId == UUID(0L, 0L)) return
        val prey = seenPrey()
        if (prey == null) {
            shareLosWasBroken = true
            return
        }
        if (prey is Player && playerStillMs(prey) >= STILL_LOSE_MS) {
            shareLosWasBroken = true
            return
        }
        // The first pulse ever always passes because lastSharePulseAt is still 0; after that, one
        // pulse per regained sight.
        if (!shareLosWasBroken && lastSharePulseAt != 0L) return
        shareLosWasBroken = false
        lastSharePulseAt = now
        val pos = prey.m_20183_()
        val box = AABB(m_20185_() - 16, m_20186_() - 8, m_20189_() - 16, m_20185_() + 16, m_20186_() + 8, m_20189_() + 16)
        for (wolf in m_9236_().m_45976_(DirewolfEntity::class.java, box)) {
            if (wolf !== this && wolf.pack && wolf.packId == packId) wolf.receivePackHint(pos)
        }
    }

    /**
     * stripMobGrowth runs first, then permanent ADDITION modifiers with fixed UUIDs carry the
     * capped bonuses; pack wolves always get 0 here.
     */
    private fun applyHuntAttributes() {
        MorpgAttributeSystem.stripMobGrowth(this)
        val hpBonus = if (pack) 0.0 else huntHp.coerceAtMost(MAX_HUNT_HP).toDouble()
        val dmgBonus = if (pack) 0.0 else huntDmg.coerceAtMost(MAX_HUNT_DMG).toDouble()
        MorpgAttributeHelper.syncPermanent(
            m_21051_(Attributes.f_22276_), HUNT_HP_UUID, "mmorpg_direwolf_hunt_hp", hpBonus, AttributeModifier.Operation.ADDITION,
        )
        MorpgAttributeHelper.syncPermanent(
            m_21051_(Attributes.f_22281_), HUNT_DMG_UUID, "mmorpg_direwolf_hunt_dmg", dmgBonus, AttributeModifier.Operation.ADDITION,
        )
    }

    /**
     * MULTIPLY_TOTAL with -0.4 leaves 60% of the armour, so 10 becomes 6. The id mixes f_19820_
     * with the target UUID, so different wolf and target pairs never share a modifier, while a
     * repeat on the same pair reuses it and renews the 2000 ms expiry.
     */
    private fun shredArmor(target: LivingEntity) {
        val armor = target.m_21051_(Attributes.f_22284_) ?: return
        // UUID на пару волк–цель, чтобы снятие модификатора с одной цели не задевало другие.
        val attrId = UUID.nameUUIDFromBytes(
            ("mmorpg_direwolf_shred_${this.f_19820_}_${target.m_20148_()}").toByteArray(),
        )
        MorpgAttributeHelper.syncTransient(
            armor, attrId, "mmorpg_direwolf_shred", -0.4, AttributeModifier.Operation.MULTIPLY_TOTAL,
        )
        shreds[target.m_20148_()] = Shred(attrId, System.currentTimeMillis() + 2000L)
    }

    /**
     * Expired entries are dropped even when the level is not a ServerLevel or m_8791_ finds no
     * LivingEntity, so the map never holds stale entries.
     */
    private fun tickShred(now: Long) {
        if (shreds.isEmpty()) return
        val level = m_9236_() as? ServerLevel
        val i = shreds.entries.iterator()
        while (i.hasNext()) {
            val (uuid, sh) = i.next()
            if (now < sh.until) continue
            val ent = level?.m_8791_(uuid) as? LivingEntity
            ent?.m_21051_(Attributes.f_22284_)?.m_22120_(sh.attrId)
            i.remove()
        }
    }

    /**
     * Called from m_6667_ and m_142687_ before super, so every shred is taken off its target at
     * once instead of waiting for tickShred.
     */
    private fun releaseShreds() {
        if (shreds.isEmpty()) return
        val level = m_9236_() as? ServerLevel
        for ((uuid, sh) in shreds) {
            val ent = level?.m_8791_(uuid) as? LivingEntity
            ent?.m_21051_(Attributes.f_22284_)?.m_22120_(sh.attrId)
        }
        shreds.clear()
    }

    override fun m_6667_(cause: DamageSource) {
        releaseShreds()
        super.m_6667_(cause)
    }

    override fun m_142687_(reason: Entity.RemovalReason) {
        releaseShreds()
        super.m_142687_(reason)
    }

    /**
     * The forward vector (-sin, cos) comes from f_20883_ in degrees. Parts sit at +1.55, +0.15,
     * -1.25 and -2.05 blocks along it, at heights 0.55, 0.22, 0.32 and 0.48. With f_20883_ at 0
     * the first part is at z + 1.55; at 90 it is at x - 1.55.
     */
    private fun tickParts() {
        val yaw = Math.toRadians(f_20883_.toDouble())
        val fx = -sin(yaw)
        val fz = cos(yaw)
        placePart(parts[0], fx * 1.55, 0.55, fz * 1.55)
        placePart(parts[1], fx * 0.15, 0.22, fz * 0.15)
        placePart(parts[2], fx * -1.25, 0.32, fz * -1.25)
        placePart(parts[3], fx * -2.05, 0.48, fz * -2.05)
    }

    /**
     * Offsets follow f_20883_, while each part's rotation is copied from m_146908_ and m_146909_.
     */
    private fun placePart(part: PartEntity<*>, ox: Double, oy: Double, oz: Double) {
        part.m_7678_(m_20185_() + ox, m_20186_() + oy, m_20189_() + oz, m_146908_(), m_146909_())
    }

    /**
     * Melee goal that refuses to start or continue during an ambush; the ambush check reads
     * wolf.ambushUntil directly.
     */
    private class DirewolfAttackGoal(private val wolf: DirewolfEntity) :
        MeleeAttackGoal(wolf, CHASE_SPEED, true) {

        override fun m_8036_(): Boolean {
            if (System.currentTimeMillis() < wolf.ambushUntil) return false
            return super.m_8036_()
        }

        override fun m_8045_(): Boolean {
            if (System.currentTimeMillis() < wolf.ambushUntil) return false
            return super.m_8045_()
        }

        /**
         * Swings only when the enemy is within squared reach and ATTACK_INTERVAL_MS has passed
         * since lastAttackAt; m_7327_ checks the interval again and sets it.
         */
        override fun m_6739_(enemy: LivingEntity, distToEnemySqr: Double) {
            if (distToEnemySqr > m_6639_(enemy)) return
            val now = System.currentTimeMillis()
            if (now - wolf.lastAttackAt < ATTACK_INTERVAL_MS) return
            wolf.m_6674_(InteractionHand.MAIN_HAND)
            wolf.m_7327_(enemy)
        }

        /**
         * Same formula as meleeReach, squared to match distToEnemySqr: width 0.6 gives 7.5625.
         */
        override fun m_6639_(enemy: LivingEntity): Double {
            val reach = 2.45 + enemy.m_20205_() * 0.5
            return reach * reach
        }
    }

    /**
     * The stroll goal is refused while there is a target, a last point or hint under check,
     * detectPrey, or an ambush, so wandering never competes with the hunt.
     */
    private class DirewolfWanderGoal(private val wolf: DirewolfEntity) :
        WaterAvoidingRandomStrollGoal(wolf, WANDER_SPEED, 0.0008F) {

        init {
            f_25730_ = 240
        }

        override fun m_8036_(): Boolean {
            if (wolf.m_5448_() != null) return false
            // Цель потеряли — последнюю позицию обыскиваем, не бродим впустую.
            if (wolf.lastPosCheck || wolf.lastKnownFromShare) return false
            // Есть замеченная добыча — не бродим.
            if (wolf.detectPrey != null) return false
            if (System.currentTimeMillis() < wolf.ambushUntil) return false
            return super.m_8036_()
        }
    }

    companion object {
        /**
         * Synced boolean mirrored by the pack field.
         */
        private val PACK: EntityDataAccessor<Boolean> =
            SynchedEntityData.m_135353_(DirewolfEntity::class.java, EntityDataSerializers.f_135035_)

        /**
         * Fixed ids let every sync call address the same modifier instead of adding another copy.
         */
        private val CHASE_UUID = UUID.fromString("a11e0c2b-7d44-4f1a-9b88-2c3d4e5f6071")
        private val HUNT_HP_UUID = UUID.fromString("b22f1d3c-8e55-402b-8c99-3d4e5f607182")
        private val HUNT_DMG_UUID = UUID.fromString("c33a2e4d-9f66-413c-7daa-4e5f60718293")

        const val MODEL_SCALE = 1.595F
        const val COLLIDE_WIDTH = 1.32
        const val COLLIDE_HEIGHT = 1.9
        const val BASE_HP = 120.0
        const val BASE_DAMAGE = 24.0
        const val PACK_HP = 90.0
        const val PACK_DAMAGE = 16.0
        /** Игрок, стоящий неподвижно дольше этого, перестаёт быть целью. */
        const val STILL_LOSE_MS = 1500L
        const val DETECT_H_SOLO = 42.0
        const val DETECT_V_SOLO = 14.0
        const val AGR_H_SOLO = 36.0
        const val AGR_V_SOLO = 12.0
        const val DETECT_H_PACK = 30.0
        const val DETECT_V_PACK = 10.0
        const val AGR_H_PACK = 24.0
        const val AGR_V_PACK = 8.0
        const val PACK_SHARE_RANGE = 16.0
        const val PACK_SHARE_MS = 2000L
        const val PACK_CLUSTER_RANGE = 8.0
        const val PACK_DETECT_BONUS = 10.0
        /** Сколько держится бонус обнаружения после распада кучки стаи. */
        const val PACK_BONUS_HOLD_MS = 3000L
        const val OWN_LAST_KNOWN_MS = 8000L
        /** Через сколько без LoS цель сбрасывается и волк идёт к последней позиции. */
        const val LOS_LOSE_MS = 3000L
        /** Нюх работает только на цели не дальше 8 блоков. */
        const val SNIFF_RANGE = 8.0
        /** Подход к цели, после которого разрешено копить подскок. */
        const val APPROACH_NO_BOOST = 6.0
        /**
         * Out-of-reach time needed before the first boost stack; CHASE_BOOST_MAX caps stacks at
         * six.
         */
        const val CHASE_BOOST_NEED_MS = 2000L
        const val CHASE_BOOST_MAX = 6
        /** Сколько можно стоять без удара, прежде чем уйти в засаду. */
        const val STUCK_MS = 6000L
        const val HURT_NO_HIT_MS = 3500L
        const val AMBUSH_MS = 30000L

        /** Кулдаун охоты на мирных мобов после убийства мирного моба. */
        const val HUNT_PEACE_CD_MS = 3000L

        const val KNOCKBACK_RESIST = 0.5
        const val SPEED_ATTR = 0.301875
        const val CHASE_SPEED = 1.38
        const val WANDER_SPEED = 1.0
        const val ATTACK_INTERVAL_MS = 1500L
        const val AMBIENT_SOUND_INTERVAL = 400

        // Габариты хитбокса.
        const val HITBOX_WIDTH = 1.32
        const val HITBOX_HEIGHT = 1.9
        const val EYE_HEIGHT = 1.5F
        const val MAX_HUNT_HP = 90F  // потолок +90 HP
        const val MAX_HUNT_DMG = 8F   // потолок +8 ед. урона

        /**
         * Also used by m_7601_: true for Blocks.f_50033_ and for states in tag f_13082_.
         */
        fun passesThrough(state: BlockState): Boolean =
            state.m_60713_(Blocks.f_50033_) || state.m_204336_(BlockTags.f_13082_)

        /**
         * Base values: 120 for f_22276_, 24 for f_22281_, SPEED_ATTR for f_22279_, 48 for
         * f_22277_, 0.5 for f_22278_, 4 for f_22284_ and 2 for swim speed; markPack later lowers
         * the first two for pack wolves.
         */
        fun attributes(): AttributeSupplier =
            Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, BASE_HP)
                .m_22268_(Attributes.f_22281_, BASE_DAMAGE)
                .m_22268_(Attributes.f_22279_, SPEED_ATTR)
                .m_22268_(Attributes.f_22277_, 48.0)
                .m_22268_(Attributes.f_22278_, 0.5)
                .m_22268_(Attributes.f_22284_, 4.0)
                .m_22268_(ForgeMod.SWIM_SPEED.get(), 2.0)
                .m_22265_()
    }
}
