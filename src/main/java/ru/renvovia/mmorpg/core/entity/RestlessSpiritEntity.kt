/*
 * Runs a flying hostile spirit that spawns near players and, on every call of m_8024_, follows one
 * of four branches: circle a live host it is anchored to, fly back to its owner's orbit after a
 * landed hit, chase and strike a player or player-linked creature, or idle on the owner's orbit.
 * m_8024_ also counts life toward lifeLimit() and explodes on expiry. It restores owner and anchor
 * ids from persistentData, and every branch ends by moving along the current velocity. Hits on
 * players stack a counter in the player's persistentData: curse() raises it and the companion
 * tickCurse() lowers it. The companion tickPlayer() does natural spawning.
 */
package ru.renvovia.mmorpg.core.entity

import java.util.UUID

import net.minecraft.core.BlockPos
import net.minecraft.core.particles.DustParticleOptions
import net.minecraft.core.particles.ParticleTypes
import net.minecraft.nbt.CompoundTag
import net.minecraft.network.chat.Component
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.sounds.SoundEvents
import net.minecraft.world.InteractionHand
import net.minecraft.world.damagesource.DamageSource
import net.minecraft.world.damagesource.DamageTypes
import net.minecraft.world.entity.Entity
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.MobSpawnType
import net.minecraft.world.entity.MoverType
import net.minecraft.world.entity.OwnableEntity
import net.minecraft.world.entity.PathfinderMob
import net.minecraft.world.entity.ai.attributes.AttributeSupplier
import net.minecraft.world.entity.ai.attributes.Attributes
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal
import net.minecraft.world.entity.monster.Enemy
import net.minecraft.world.entity.player.Player
import net.minecraft.world.level.Level
import net.minecraft.world.level.biome.Biomes
import net.minecraft.world.level.levelgen.Heightmap
import net.minecraft.world.phys.AABB
import net.minecraft.world.phys.Vec3

import org.joml.Vector3f

import ru.renvovia.mmorpg.core.classsystem.MorpgDruid
import ru.renvovia.mmorpg.core.combat.MorpgDamage
import ru.renvovia.mmorpg.core.data.MorpgCapabilities
import ru.renvovia.mmorpg.core.items.hotbar.HotbarAbilities
import ru.renvovia.mmorpg.core.network.MorpgNetworking
import ru.renvovia.mmorpg.core.network.StaminaSyncPayload

// Неуспокоенный дух: появляется возле игроков в overworld в определённом биоме.
// Летает, бьёт игроков и связанных с ними существ. Каждый удар по игроку вешает
// метку проклятия; на 10-й метке — страх.
open class RestlessSpiritEntity(type: EntityType<out RestlessSpiritEntity>, level: Level) :
    PathfinderMob(type, level), Enemy {

    /**
     * Owner whose orbit the spirit idles on and whose knight target it shares. It is never written
     * to the NBT in m_7380_, so after a reload it comes back only through the "spirit_owner" key
     * in persistentData that bindOwner stores.
     */
    var ownerId: UUID? = null
    /**
     * When set and the host is alive, every other behaviour is skipped. Kept both here and in
     * persistentData so m_8024_ can rebuild it.
     */
    private var anchor: UUID? = null
    /**
     * Counted up once per m_8024_ call; at lifeLimit() the spirit explodes and is removed.
     */
    private var life = 0
    /**
     * Countdown to the next allowed strike. It only drops in the attack branch, so it stays frozen
     * while the spirit is anchored or returning.
     */
    private var nextHit = 0
    /**
     * Advanced by 0.08 per orbitPoint call and by 0.1 per orbitHost call, wrapping at 2π. It is
     * not saved, so it is re-rolled on reload.
     */
    private var orbitAngle = 0.0
    /**
     * Rolled in init between 5 and 10 blocks and kept across reloads through "OrbitRadius".
     */
    private var orbitRadius = 5.0
    /**
     * Rolled in init between 1 and 5 blocks above the owner.
     */
    private var orbitHeight = 1.0
    /**
     * Set only after a landed hit; while true the spirit ignores targets and flies back to its
     * orbit point.
     */
    private var returning = false

    /**
     * These flags are set again on every m_8119_ call. The random rolls give each spirit its own
     * first-hit delay and orbit shape, so a group does not strike or circle in lockstep.
     */
    init {
        f_21364_ = 3
        m_20242_(true)
        f_19794_ = true
        // первый удар — со случайной задержкой
        nextHit = f_19796_.m_188503_(FIRST_HIT_MAX_TICKS + 1)
        orbitAngle = f_19796_.m_188500_() * Math.PI * 2
        orbitRadius = 5.0 + f_19796_.m_188500_() * 5.0
        orbitHeight = 1.0 + f_19796_.m_188500_() * 4.0
    }

    /**
     * Writes the id both to the field and to persistentData, because only the latter is restored
     * in m_8024_.
     */
    fun bindOwner(id: UUID) {
        ownerId = id
        persistentData.m_128362_("spirit_owner", id)
    }

    /** дух может быть привязан к хосту — тогда кружит вокруг него */
    fun anchorId(): UUID? = anchor

    /**
     * Same dual storage as bindOwner; m_7380_ also writes it as "Anchor".
     */
    fun bindAnchor(id: UUID) {
        anchor = id
        persistentData.m_128362_("spirit_anchor", id)
    }

    override fun m_6094_(): Boolean = false

    /** неуязвим к магическому урону */
    override fun m_6673_(source: DamageSource): Boolean =
        if (magicHit(source)) true else super.m_6673_(source)

    override fun m_5829_(): Boolean = false

    /**
     * Both flags are reasserted before super on every call, so anything that cleared them since
     * the last call is overridden.
     */
    override fun m_8119_() {
        f_19794_ = true
        m_20242_(true)
        super.m_8119_()
    }

    /**
     * Retaliation is the only goal registered; normal targeting is done by hand in m_8024_ through
     * pickAim.
     */
    override fun m_8099_() {
        f_21346_.m_25352_(1, HurtByTargetGoal(this))
    }

    /**
     * Branch order matters: expiry first, then the anchored-host path, then the returning path,
     * then attack or idle. Each earlier branch returns before the later ones can move or strike.
     */
    override fun m_8024_() {
        life++
        if (life >= lifeLimit()) {
            explode()
            m_146870_()
            return
        }
        // Fills the fields from persistentData only when they are null, so ids survive reloads
        // even though m_7378_ never reads "spirit_owner".
        if (ownerId == null && persistentData.m_128403_("spirit_owner")) {
            ownerId = persistentData.m_128342_("spirit_owner")
        }
        if (anchor == null && persistentData.m_128403_("spirit_anchor")) {
            anchor = persistentData.m_128342_("spirit_anchor")
        }
        val srv = m_9236_() as? ServerLevel
        // привязан к живому хосту — кружит вокруг него и не атакует
        val anc = anchor
        // Looked up only on a ServerLevel; on any other level soul stays null and the spirit is
        // treated as unanchored.
        val soul = if (anc != null) srv?.m_8791_(anc) else null
        if (soul != null && soul.m_6084_()) {
            // Target is cleared so retaliation cannot pull an anchored spirit off its host.
            m_6710_(null)
            orbitHost(soul)
            m_6478_(MoverType.SELF, m_20184_())
            // Checked once every 20 ticks with a 20% chance, so the knight host gets about one
            // 5-point heal every 5 seconds on average.
            if (soul is FadedKnightEntity && life % 20 == 0 && f_19796_.m_188501_() < SOUL_HEAL_CHANCE) {
                healHost(soul)
            }
            return
        }
        // Reached with anchor still set only when the host is missing or dead; both copies are
        // cleared so the spirit falls back to normal behaviour for good.
        if (anchor != null) {
            // хост пропал или умер — отвязываемся
            anchor = null
            persistentData.m_128473_("spirit_anchor")
        }
        val owner = if (ownerId != null) srv?.m_8791_(ownerId!!) else null

        // Returning ends when m_20238_ to the orbit point drops below 2.25, or at once when the
        // owner is gone. Only after that can targeting resume.
        if (returning) {
            // после удара возвращается на орбиту владельца
            if (owner != null && owner.m_6084_()) {
                val p = orbitPoint(owner)
                flyToward(p, 0.4)
                if (m_20238_(p) < 2.25) returning = false
            } else returning = false
            maybeOrbitHeal(owner)
            m_6478_(MoverType.SELF, m_20184_())
            return
        }
        val aim = pickAim(owner)
        // Ticks down even when there is no target, so an idle spirit can hit as soon as something
        // comes within reach.
        if (nextHit > 0) nextHit--
        if (aim != null && validAim(aim)) {
            m_6710_(aim)
            m_21391_(aim, 30f, 30f)
            val targetPos = aim.m_20182_().m_82520_(0.0, aim.m_20206_() * 0.5, 0.0)
            // в последние тики жизни дух только зависает у цели и не бьёт
            val lastThirty = life >= LIFE_TICKS - FINAL_DASH_TICKS
            if (lastThirty) {
                flyToward(targetPos, 0.35, DASH_SPEED_MUL)
            } else {
                // A stop distance of 0.0 keeps it flying at full dash speed, 0.11 × 2.5 = 0.275
                // per tick, until it touches the target.
                flyToward(targetPos, 0.0, DASH_SPEED_MUL)
                if (nextHit <= 0 && m_20270_(aim) <= HIT_REACH) {
                    val src = attackSource()
                    var landed = false
                    // Blocked hits roll SOUL_SHIELD_IGNORE, a 10% chance to go through anyway; a
                    // blocked hit that does not get through plays only the block effects and deals
                    // no damage.
                    val blocked = blocksMe(aim, src)
                    // поднятый щит иногда пробивается насквозь
                    val ignoreShield = blocked && f_19796_.m_188501_() < SOUL_SHIELD_IGNORE
                    if (blocked && !ignoreShield) {
                        blockFx(aim)
                    } else {
                        // Cleared on the target right before the damage call, as explode also does
                        // for each victim.
                        aim.f_19802_ = 0
                        m_6674_(InteractionHand.MAIN_HAND)
                        if (aim is Player) {
                            aim.m_6469_(src, attackDamage())
                            burnStamina(aim, SOUL_STAMINA_BURN)
                            curse(aim)
                        } else aim.m_6469_(src, attackDamage() * PET_DAMAGE_MULT)
                        landed = true
                    }
                    // КД запускается после любой попытки удара; вернуться к владельцу — только после попадания
                    nextHit = hitInterval(owner)
                    if (landed) returning = true
                }
            }
        } else {
            m_6710_(null)
            if (owner != null && owner.m_6084_()) {
                orbitOwner(owner)
                maybeOrbitHeal(owner)
            } else m_20256_(m_20184_().m_82490_(0.9))
        }
        m_6478_(MoverType.SELF, m_20184_())
    }

    /** точка орбиты вокруг владельца: круг на заданном радиусе/высоте */
    private fun orbitPoint(owner: Entity): Vec3 {
        // At 0.08 rad per call one full loop takes about 79 calls; the call itself moves the
        // angle, so call it once per tick.
        orbitAngle += 0.08
        if (orbitAngle > Math.PI * 2) orbitAngle -= Math.PI * 2
        return Vec3(
            owner.m_20185_() + Math.cos(orbitAngle) * orbitRadius,
            owner.m_20186_() + orbitHeight,
            owner.m_20189_() + Math.sin(orbitAngle) * orbitRadius
        )
    }

    /** полёт по орбите вокруг владельца */
    private fun orbitOwner(owner: Entity) {
        flyToward(orbitPoint(owner), 0.5)
    }

    /** КД между ударами: без рыцаря-владельца — 100 тиков, при рыцаре — 130 */
    private fun hitInterval(owner: Entity?): Int {
        val knight = owner as? FadedKnightEntity ?: return HIT_INTERVAL
        return if (knight.phaseNumber() >= 2) HIT_INTERVAL_PHASE23 else HIT_INTERVAL_PHASE1
    }

    private fun burnStamina(player: Player, amount: Double) {
        val data = MorpgCapabilities.get(player) ?: return
        // Clamped so stamina never goes negative, e.g. 60 − 100 becomes 0. The sync packet is sent
        // only for a ServerPlayer, so other Player instances are changed without being synced.
        data.stamina = (data.stamina - amount).coerceAtLeast(0.0)
        val sp = player as? ServerPlayer ?: return
        MorpgNetworking.toPlayer(sp, StaminaSyncPayload(data.stamina, data.maxStamina))
    }

    /** красная пыль по линии от духа к рыцарю, затем лечение */
    private fun healHost(host: FadedKnightEntity, amount: Float = SOUL_HEAL) {
        val srv = m_9236_() as? ServerLevel ?: return
        val from = m_20182_().m_82520_(0.0, 0.6, 0.0)
        val to = host.m_20182_().m_82520_(0.0, 1.2, 0.0)
        val steps = 8
        // s runs 1..8, so the dust is placed at 1/8 to 8/8 of the way, and the last puff sits on
        // the host's chest point rather than at the spirit.
        for (s in 1..steps) {
            val p = from.m_82549_(to.m_82546_(from).m_82490_(s.toDouble() / steps))
            srv.m_8767_(
                DustParticleOptions(Vector3f(1.0f, 0.05f, 0.05f), 1.1f),
                p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.0, 0.0, 0.0, 0.0
            )
        }
        host.m_5634_(amount)
    }

    /** раз в секунду с шансом 20% подлечивает рыцаря-владельца */
    private fun maybeOrbitHeal(owner: Entity?) {
        // Heals only a living knight owner, at 2.0 points, with the same once-per-20-ticks 20%
        // roll as the host heal.
        val knight = owner as? FadedKnightEntity ?: return
        if (!knight.m_6084_()) return
        if (life % 20 == 0 && f_19796_.m_188501_() < SOUL_ORBIT_HEAL_CHANCE) healHost(knight, SOUL_ORBIT_HEAL)
    }

    /** полёт к dest с постоянной скоростью; ближе stop — скорость гасится */
    private fun flyToward(dest: Vec3, stop: Double, speedMul: Double = 1.0) {
        val to = dest.m_82546_(m_20182_())
        val dist = to.m_82553_()
        // Speed is constant regardless of distance: the direction is normalised and scaled by STEP
        // × speedMul. Once within stop, the existing velocity is cut to 20% each call, which damps
        // it quickly.
        m_20256_(if (dist > stop) to.m_82541_().m_82490_(STEP * speedMul) else m_20184_().m_82490_(0.2))
    }

    private fun blockFx(target: LivingEntity) {
        val srv = m_9236_() as? ServerLevel ?: return
        srv.m_5594_(null, target.m_20183_(), SoundEvents.f_12346_, m_5720_(), 0.8f, 1.0f)
        srv.m_8767_(ParticleTypes.f_123797_, target.m_20185_(), target.m_20188_(), target.m_20189_(), 8, 0.25, 0.2, 0.25, 0.05)
    }

    /** удар заблокирован, если цель держит щит и обращена к духу */
    private fun blocksMe(aim: LivingEntity, source: DamageSource): Boolean {
        // The first check must pass or nothing is blocked. If m_21275_ accepts the source the hit
        // is blocked outright; otherwise the target's look vector is tested against the horizontal
        // direction to the spirit.
        if (!aim.m_21254_()) return false
        if (aim.m_21275_(source)) return true
        val lookVec = aim.m_20154_()
        val toMe = m_20182_().m_82546_(aim.m_20182_()).m_82542_(1.0, 0.0, 1.0)
        // A spirit straight above or below has no horizontal offset, and that counts as blocked.
        if (toMe.m_82556_() < 1.0e-6) return true
        // Blocked when the horizontal dot product is positive. For example, look (1,0,0) with the
        // spirit at x−2 gives −2, so the hit is not blocked.
        return lookVec.f_82479_ * toMe.f_82479_ + lookVec.f_82481_ * toMe.f_82481_ > 0.0
    }

    // подклассы могут переопределить срок жизни, урон и источник урона
    protected open fun lifeLimit(): Int = LIFE_TICKS

    protected open fun attackDamage(): Float = 5f

    protected open fun attackSource(): DamageSource = MorpgDamage.spirit(m_9236_(), this)

    /** кружит над хостом: ближе и выше обычной орбиты */
    private fun orbitHost(host: Entity) {
        // Faster than orbitPoint's 0.08 step, so the host loop takes about 63 calls.
        orbitAngle += 0.1
        if (orbitAngle > Math.PI * 2) orbitAngle -= Math.PI * 2
        val p = Vec3(
            host.m_20185_() + Math.cos(orbitAngle) * HOST_ORBIT_RADIUS,
            host.m_20186_() + HOST_ORBIT_HEIGHT,
            host.m_20189_() + Math.sin(orbitAngle) * HOST_ORBIT_RADIUS
        )
        flyToward(p, 0.2)
    }

    /** звук и частицы взрыва духа, без урона */
    fun burstVisual() {
        val srv = m_9236_() as? ServerLevel ?: return
        srv.m_5594_(null, m_20183_(), SoundEvents.f_11913_, m_5720_(), 0.8f, 1.15f)
        srv.m_8767_(ParticleTypes.f_123813_, m_20185_(), m_20186_() + 0.4, m_20189_(), 8, 0.35, 0.35, 0.35, 0.0)
        srv.m_8767_(ParticleTypes.f_123746_, m_20185_(), m_20186_() + 0.6, m_20189_(), 12, 0.25, 0.4, 0.25, 0.02)
    }

    /** взрыв: урон спадает к краю 3 блоков (15 у ядра → 5 + 3% max HP на краю) */
    private fun explode(damageMul: Float = 1f) {
        val srv = m_9236_() as? ServerLevel ?: return
        burstVisual()
        // The box only pre-filters candidates; the real radius is the 3-block distance check
        // below.
        val box = AABB(m_20185_() - 3.0, m_20186_() - 3.0, m_20189_() - 3.0, m_20185_() + 3.0, m_20186_() + 3.0, m_20189_() + 3.0)
        for (e in srv.m_45976_(LivingEntity::class.java, box)) {
            if (!e.m_6084_() || e === this) continue
            // The owner is skipped by id; the spirit itself and dead entities are skipped above.
            // Spectator and creative players are also spared.
            if (e.m_20148_() == ownerId) continue
            if (e is Player && (e.m_5833_() || e.m_7500_())) continue
            val dist = e.m_20270_(this)
            if (dist > 3.0) continue
            // линейный спад: у ядра 15 + 9% max HP, у края 5 + 3%
            val t = dist / 3.0
            val flat = 15.0 + (5.0 - 15.0) * t
            val frac = 0.09 + (0.03 - 0.09) * t
            e.f_19802_ = 0
            e.m_6469_(MorpgDamage.magic(srv, "spirit_burst", this), ((flat + frac * e.m_21233_()) * damageMul).toFloat())
        }
    }

    // при смерти привязанный дух взрывается с половинным уроном
    override fun m_6667_(source: DamageSource) {
        // Only anchored spirits burst on death, at half damage; at the core that is 7.5 plus 4.5%
        // of the target's max health.
        if (anchor != null) explode(0.5f)
        super.m_6667_(source)
    }

    // текущая цель, затем цель рыцаря-владельца, иначе ближайшая подходящая в 18 блоках
    private fun pickAim(owner: Entity?): LivingEntity? {
        // Every candidate is compared against the squared aggro radius of 18 blocks, since
        // m_20280_ values are checked against AGGRO².
        val reachSqr = AGGRO * AGGRO
        (m_5448_())?.let { if (validAim(it) && m_20280_(it) <= reachSqr) return it }
        // цель рыцаря-владельца
        (owner as? FadedKnightEntity)?.m_5448_()?.let { if (validAim(it) && m_20280_(it) <= reachSqr) return it }
        // Fallback scan returns the closest valid entity, or null if there is none, which sends
        // m_8024_ to the idle branch.
        val box = m_20191_().m_82400_(AGGRO)
        return m_9236_().m_6443_(LivingEntity::class.java, box) {
            validAim(it) && m_20280_(it) <= reachSqr
        }.minByOrNull { it.m_20280_(this) }
    }

    /** цели: игроки вне креатива и наблюдателя, а также существа, связанные с игроком */
    private fun validAim(e: LivingEntity?): Boolean =
        e != null && e.m_6084_() && e !== this &&
            if (e is Player) !e.m_7500_() && !e.m_5833_() else isPlayerLinked(e)

    private fun isPlayerLinked(entity: LivingEntity): Boolean =
        entity is IllusionEntity || MorpgDruid.isPet(entity) ||
            (entity as? OwnableEntity)?.m_269323_() is Player

    /** магический урон: магические типы урона и перечисленные способности */
    private fun magicHit(source: DamageSource): Boolean {
        // This type is checked first and returns false even if it would also match the magic types
        // or the id list.
        if (source.m_276093_(DamageTypes.f_286979_)) return false
        if (source.m_276093_(DamageTypes.f_268515_) || source.m_276093_(DamageTypes.f_268530_)) return true
        // Abilities are matched by their MorpgDamage id string; an unknown id means the spirit is
        // not immune.
        return when (MorpgDamage.id(source)) {
            "doom_passive_magic", "inquisitor_magic_blade", "hotbar_eye_magic",
            "hotbar_thunder", "mage_black_hole", "mage_fireball", "mage_blizzard",
            "titan_stomp", "titan_wave", "razor_lightning",
            "razor_sceptre_lightning", "war_hammer_splash" -> true
            else -> false
        }
    }

    // каждый удар духа +1 метка; на 10-й — страх на 2.5 с и сброс меток
    private fun curse(target: LivingEntity) {
        val tag = target.persistentData
        // A missing key reads as 0, so the first hit gives 1. Every hit refreshes the "at" stamp,
        // which keeps tickCurse from decaying the count for 200 ticks after the latest hit.
        val n = tag.m_128451_("mmorpg_spirit_curse") + 1
        tag.m_128356_("mmorpg_spirit_curse_at", target.m_9236_().m_46467_())
        // On the 10th hit the count resets to 0 before the fear is applied, so the next fear needs
        // another 10 hits.
        if (n >= CURSE_HITS) {
            tag.m_128405_("mmorpg_spirit_curse", 0)
            HotbarAbilities.applyFear(target, m_20182_(), System.currentTimeMillis(), 2_500L, 2_500L)
            if (target is Player) target.m_5661_(Component.m_237115_("message.dispersion.spirit.fear"), true)
        } else {
            tag.m_128405_("mmorpg_spirit_curse", n)
            if (target is Player) target.m_5661_(
                Component.m_237110_("message.dispersion.spirit.curse", n), true)
        }
    }

    /**
     * Saves the combat and orbit state. ownerId is not written here and is recovered from
     * persistentData instead; orbitAngle is not written either.
     */
    override fun m_7380_(tag: CompoundTag) {
        super.m_7380_(tag)
        tag.m_128405_("Life", life)
        tag.m_128405_("NextHit", nextHit)
        tag.m_128347_("OrbitRadius", orbitRadius)
        tag.m_128347_("OrbitHeight", orbitHeight)
        tag.m_128379_("Returning", returning)
        anchor?.let { tag.m_128362_("Anchor", it) }
    }

    override fun m_7378_(tag: CompoundTag) {
        super.m_7378_(tag)
        life = tag.m_128451_("Life")
        nextHit = tag.m_128451_("NextHit")
        // Radius and height are replaced only when the keys exist, so tags lacking them keep the
        // values rolled in init.
        if (tag.m_128441_("OrbitRadius")) orbitRadius = tag.m_128459_("OrbitRadius")
        if (tag.m_128441_("OrbitHeight")) orbitHeight = tag.m_128459_("OrbitHeight")
        returning = tag.m_128471_("Returning")
        // A missing "Anchor" clears the field here, but m_8024_ can still restore it from
        // persistentData.
        anchor = if (tag.m_128403_("Anchor")) tag.m_128342_("Anchor") else null
    }

    companion object {
        private const val AGGRO = 18.0
        private const val LIFE_TICKS = 600
        /** КД между ударами без рыцаря-владельца */
        private const val HIT_INTERVAL = 100
        /** КД между ударами при рыцаре-владельце (фаза 1 и фазы 2+) */
        private const val HIT_INTERVAL_PHASE1 = 130
        private const val HIT_INTERVAL_PHASE23 = 130
        /** сколько выносливости сжигает удар по игроку */
        private const val SOUL_STAMINA_BURN = 100.0
        /** множитель урона по целям, не являющимся игроками */
        private const val PET_DAMAGE_MULT = 4.0f
        /** шанс пробить поднятый щит */
        private const val SOUL_SHIELD_IGNORE = 0.1f
        /** верхняя граница случайной задержки первого удара */
        private const val FIRST_HIT_MAX_TICKS = 50
        /** последние тики жизни, когда дух только зависает у цели */
        private const val FINAL_DASH_TICKS = 60
        /** ускорение полёта к цели */
        private const val DASH_SPEED_MUL = 2.5
        private const val HIT_REACH = 1.7f
        /** орбита вокруг хоста: меньше обычной */
        private const val HOST_ORBIT_RADIUS = 2.5
        private const val HOST_ORBIT_HEIGHT = 2.8
        private const val STEP = 0.11000000000000001
        private const val BURST = 3.0
        /** меток до страха */
        const val CURSE_HITS = 10
        /** лечение хоста-рыцаря, пока дух кружит вокруг него (шанс раз в секунду) */
        private const val SOUL_HEAL_CHANCE = 0.20f
        private const val SOUL_HEAL = 5.0f
        /** лечение рыцаря-владельца, пока дух кружит по своей орбите (шанс раз в секунду) */
        private const val SOUL_ORBIT_HEAL_CHANCE = 0.20f
        private const val SOUL_ORBIT_HEAL = 2.0f

        fun attributes(): AttributeSupplier =
            PathfinderMob.m_21552_()
                .m_22268_(Attributes.f_22276_, 2.0)
                .m_22268_(Attributes.f_22279_, 2.2)
                .m_22268_(Attributes.f_22281_, 5.0)
                .m_22268_(Attributes.f_22277_, AGGRO)
                .m_22265_()

        // раз в 4 с: если в нужном биоме overworld рядом меньше 3 духов, с шансом 10%
        // спавнит нового в 10–23 блоках от игрока
        fun tickPlayer(player: ServerPlayer) {
            // Runs only on player ticks divisible by 80, i.e. every 4 seconds.
            if (player.f_19797_ % 80 != 0) return
            val srv = player.m_284548_()
            if (srv.m_46472_() != Level.f_46429_) return
            if (!srv.m_204166_(player.m_20183_()).m_203565_(Biomes.f_48199_)) return
            // Spawning stops once three or more living spirits are inside a box reaching 48 blocks
            // out from the player's block.
            val nearby = AABB(player.m_20183_()).m_82400_(48.0)
            if (srv.m_6443_(RestlessSpiritEntity::class.java, nearby) { it.m_6084_() }.size >= 3)
                return
            if (srv.f_46441_.m_188501_() > 0.10f) return
            val angle = srv.f_46441_.m_188500_() * Math.PI * 2
            // Distance is 10 plus 0–13, so spawns land 10–23 blocks away horizontally, at the
            // player's height before snapping to the heightmap.
            val dist = 10 + srv.f_46441_.m_188503_(14)
            val pos = BlockPos(
                player.m_146903_() + (Math.cos(angle) * dist).toInt(), player.m_146904_(),
                player.m_146907_() + (Math.sin(angle) * dist).toInt()
            )
            // Bails out if the column is rejected by m_46805_. The spirit is then placed 1.5
            // blocks above the surface height with a random yaw, and is added only if m_45786_
            // accepts it.
            if (!srv.m_46805_(pos)) return
            val ground = srv.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, pos)
            val ghost = MorpgEntityTypes.RESTLESS_SPIRIT.get().m_20615_(srv) ?: return
            ghost.m_7678_(ground.m_123341_() + 0.5, ground.m_123342_() + 1.5, ground.m_123343_() + 0.5, srv.f_46441_.m_188501_() * 360f, 0f)
            if (!srv.m_45786_(ghost)) return
            ghost.m_6518_(srv, srv.m_6436_(ground), MobSpawnType.NATURAL, null, null)
            srv.m_7967_(ghost)
        }

        /** каждые 10 с снимает одну метку проклятия */
        fun tickCurse(player: Player) {
            val data = player.persistentData
            val n = data.m_128451_("mmorpg_spirit_curse")
            if (n <= 0) return
            val now = player.m_9236_().m_46467_()
            val last = data.m_128454_("mmorpg_spirit_curse_at")
            if (last == 0L) { data.m_128356_("mmorpg_spirit_curse_at", now); return }
            // Removes one mark per 200 ticks. For example, 4 marks with no new hits take 800 ticks
            // to clear, and each step re-sends the curse message with the new count.
            if (now - last < 200) return
            val dec = n - 1
            data.m_128405_("mmorpg_spirit_curse", dec)
            data.m_128356_("mmorpg_spirit_curse_at", now)
            player.m_5661_(Component.m_237110_("message.dispersion.spirit.curse", dec), true)
        }
    }
}
