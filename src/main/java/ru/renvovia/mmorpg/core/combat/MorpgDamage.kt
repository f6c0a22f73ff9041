/*
 * Tags damage sources with string ids and sorts them into combat categories. The factory methods
 * build a DamageSource from the level's sources or its damage-type registry and record an id for
 * it. id() returns that recorded id, or else the source's own m_19385_ value. Every predicate
 * tests that id against fixed sets, plus vanilla type and tag checks. Only sources built through
 * these factories carry a custom id. Several predicates take a precomputed special flag, such as
 * isSpecial gives, and do not recompute it.
 */
package ru.renvovia.mmorpg.core.combat

import java.util.Collections
import java.util.Optional
import java.util.WeakHashMap

import net.minecraft.core.Holder
import net.minecraft.core.registries.Registries
import net.minecraft.resources.ResourceKey
import net.minecraft.resources.ResourceLocation
import net.minecraft.tags.DamageTypeTags
import net.minecraft.world.damagesource.DamageSource
import net.minecraft.world.damagesource.DamageType
import net.minecraft.world.damagesource.DamageTypes
import net.minecraft.world.entity.Entity
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.player.Player
import net.minecraft.world.entity.projectile.AbstractArrow
import net.minecraft.world.entity.projectile.FireworkRocketEntity
import net.minecraft.world.entity.projectile.Projectile
import net.minecraft.world.level.Level

/** Типы урона MMORPG: идентификаторы источников урона и их классификация. */
object MorpgDamage {
    const val ASSASIN_BLEED = "assasin_bleed"
    const val ASSASIN_SHADOW = "assasin_sceptre_shadow"
    const val FURY_REFLECT = "fury_reflect"
    const val FURY_TRUE = "fury_true"
    const val UNDYING_HEAL = "undying_heal"
    const val BRETH_BURN = "breth_burn"
    const val BRETH_PYRE = "breth_pyre"
    const val HOTBAR_CRIT = "hotbar_retribution_crit"
    const val CHAINMAIL_REFLECT = "chainmail_reflect"

    const val DOOM_EXILE = "doom_exile_pure"
    const val DOOM_PASSIVE = "doom_passive_magic"

    const val INQUISITOR_SILENCE = "inquisitor_silence"
    const val INQUISITOR_MAGIC = "inquisitor_magic_blade"
    const val INQUISITOR_PURE = "inquisitor_pure_blade"
    const val EYE_MAGIC = "hotbar_eye_magic"

    const val VAMPIRE_DRAIN = "vampire_drain"
    const val GHOST_PURE = "ghost_pure"
    const val THUNDER = "hotbar_thunder"
    const val HAMMER_SPLASH = "war_hammer_splash"
    const val SLASH = "slasher_slash"
    const val TRANCE = "slasher_trance"
    const val DUELIST_COUNTER = "duelist_counter"
    const val DUELIST_DASH = "duelist_dash"
    const val MAGE_HOLE = "mage_black_hole"
    const val MAGE_FIREBALL = "mage_fireball"
    const val MAGE_BLIZZARD = "mage_blizzard"
    const val ALCHEMIST_CLOUD = "alchemist_poison_cloud"
    const val ILLUSION_ATTACK = "illusion_attack"
    const val TITAN_STOMP = "titan_stomp"
    const val TITAN_WAVE = "titan_wave"
    const val RAZOR_LIGHTNING = "razor_lightning"
    const val RAZOR_SCEPTRE_LIGHTNING = "razor_sceptre_lightning"
    const val DIREWOLF = "direwolf"
    const val SPIRIT = "spirit"

    /**
     * Ids that isSpecial recognises. The bare literal butcher_zone has no constant here. A true
     * special flag makes a source count as damage over time, and never as an attack-modifier
     * source or as physical.
     */
    private val SPECIAL: Set<String> = setOf(
        ASSASIN_BLEED, ASSASIN_SHADOW, FURY_REFLECT, FURY_TRUE, UNDYING_HEAL, BRETH_BURN, BRETH_PYRE,
        CHAINMAIL_REFLECT, DOOM_EXILE, DOOM_PASSIVE, INQUISITOR_SILENCE, INQUISITOR_MAGIC, INQUISITOR_PURE, EYE_MAGIC,
        THUNDER, HAMMER_SPLASH, SLASH, TRANCE, ALCHEMIST_CLOUD, VAMPIRE_DRAIN, "butcher_zone"
    )

    /**
     * GHOST_PURE is pure but not in SPECIAL, so it still reaches the physical and attack-modifier
     * checks.
     */
    private val PURE = setOf(ASSASIN_SHADOW, INQUISITOR_SILENCE, INQUISITOR_PURE, FURY_TRUE, GHOST_PURE)
    /**
     * Both camelCase and snake_case spellings are listed, so a match works whichever form id()
     * returns.
     */
    private val DOT_VANILLA = setOf("inFire", "onFire", "hotFloor", "lava", "magic", "wither", "starve", "cactus", "sweetBerryBush", "on_fire", "in_fire", "hot_floor", "sweet_berry_bush")

    /**
     * Weak keys let an entry vanish once nothing else holds its source, so tags need no cleanup.
     * The synchronized wrapper serialises access from several threads.
     */
    private val ids = Collections.synchronizedMap(WeakHashMap<DamageSource, String>())
    /**
     * Only true is ever stored. For an unmarked source the lookup yields null, which isPierce
     * turns into false.
     */
    private val pierce = Collections.synchronizedMap(WeakHashMap<DamageSource, Boolean>())

    fun markPierce(source: DamageSource) { pierce[source] = true }
    fun isPierce(source: DamageSource): Boolean = pierce[source] == true
    fun id(source: DamageSource): String = ids[source] ?: source.m_19385_()

    /**
     * Looks up dispersion:spirit in the level's damage-type registry. If that key is absent, it
     * falls back to m_269333_ with the attacker. Either way the source is tagged mob, not SPIRIT,
     * so id() returns mob and isPhysical later counts it as physical.
     */
    fun spirit(level: Level, attacker: LivingEntity): DamageSource {
        val key = ResourceKey.m_135785_(Registries.f_268580_, ResourceLocation("dispersion", SPIRIT))
        val opt: Optional<out Holder<DamageType>> = level.m_9598_().m_175515_(Registries.f_268580_).m_203636_(key)
        return (if (opt.isPresent) DamageSource(opt.get() as Holder<DamageType>, attacker) else level.m_269111_().m_269333_(attacker)).apply { ids[this] = "mob" }
    }

    /**
     * Same lookup and fallback as spirit, with the direwolf key. The result is also tagged mob.
     */
    fun direwolf(level: Level, attacker: LivingEntity): DamageSource {
        val key = ResourceKey.m_135785_(Registries.f_268580_, ResourceLocation("dispersion", DIREWOLF))
        val opt: Optional<out Holder<DamageType>> = level.m_9598_().m_175515_(Registries.f_268580_).m_203636_(key)
        return (if (opt.isPresent) DamageSource(opt.get() as Holder<DamageType>, attacker) else level.m_269111_().m_269333_(attacker)).apply { ids[this] = "mob" }
    }
    /**
     * Player is checked before LivingEntity because every Player is also a LivingEntity. Reversing
     * the order would send players down the m_269333_ branch. A null or non-living attacker gets
     * m_269425_.
     */
    fun create(level: Level, id: String, attacker: Entity? = null): DamageSource =
        (if (attacker is Player) level.m_269111_().m_269075_(attacker)
         else if (attacker is LivingEntity) level.m_269111_().m_269333_(attacker)
         else level.m_269111_().m_269425_()).apply { ids[this] = id }

    /**
     * The attacker is passed as both arguments of m_269104_, so it is both direct and causing
     * entity. livingAttacker then finds it on the first lookup.
     */
    fun magic(level: Level, id: String, attacker: Entity? = null): DamageSource =
        (if (attacker != null) level.m_269111_().m_269104_(attacker, attacker) else level.m_269111_().m_269425_())
            .apply { ids[this] = id }

    /**
     * Here the projectile and its owner are kept apart. When owner is null, livingAttacker
     * resolves the attacker through the projectile's own owner.
     */
    fun projectileMagic(level: Level, id: String, projectile: Entity, owner: Entity?): DamageSource =
        level.m_269111_().m_269104_(projectile, owner).apply { ids[this] = id }

    fun isSpecial(source: DamageSource): Boolean = id(source) in SPECIAL

    fun isAbilityFixedDamage(source: DamageSource): Boolean = id(source) in ABILITY_FIXED
    fun isPure(source: DamageSource): Boolean = id(source) in PURE
    fun isSlasher(source: DamageSource): Boolean = id(source).let { it == SLASH || it == TRANCE }

    /**
     * id() is called twice, so a source tagged with a custom id only matches through the m_276093_
     * type check.
     */
    fun isPlayerMelee(source: DamageSource): Boolean =
        id(source) == "player" || id(source) == "player_attack" || source.m_276093_(DamageTypes.f_268464_)

    /**
     * Example: a source tagged DUELIST_DASH with special false returns true. The same source with
     * special true returns false, because the negation short-circuits before the id is read.
     */
    fun isAttackModifierSource(source: DamageSource, special: Boolean): Boolean =
        !special && when (id(source)) {
            DUELIST_COUNTER, DUELIST_DASH -> true
            else -> isPlayerMelee(source) || source.m_7640_() is AbstractArrow ||
                source.m_7640_() is FireworkRocketEntity
        }

    /**
     * A true special flag alone makes this true. Otherwise the vanilla id set or any of the five
     * listed types decides.
     */
    fun isDamageOverTime(source: DamageSource, special: Boolean): Boolean =
        special || id(source) in DOT_VANILLA || source.m_276093_(DamageTypes.f_268515_) || source.m_276093_(DamageTypes.f_268468_) || source.m_276093_(DamageTypes.f_268631_) || source.m_276093_(DamageTypes.f_268493_) || source.m_276093_(DamageTypes.f_268441_)

    /**
     * lightningBolt is compared as an id string, so it only matches when id() falls back to the
     * source's own value.
     */
    fun isRanged(source: DamageSource): Boolean =
        source.m_269533_(DamageTypeTags.f_268524_) ||
            id(source) == "lightningBolt" ||
            source.m_276093_(DamageTypes.f_268450_)

    /** Виновник урона, затем прямой источник: живая сущность либо владелец снаряда. */
    fun livingAttacker(source: DamageSource): LivingEntity? {
        // Example: a source with no causing entity whose direct entity is an arrow owned by a
        // skeleton yields the skeleton. An arrow with no living owner yields null.
        return asLivingOrProjectileOwner(source.m_7639_())
            ?: asLivingOrProjectileOwner(source.m_7640_())
    }

    fun playerAttacker(source: DamageSource): Player? =
        livingAttacker(source) as? Player

    /**
     * Only one level of ownership is followed. A projectile whose owner is itself a projectile
     * gives null.
     */
    private fun asLivingOrProjectileOwner(entity: Entity?): LivingEntity? = when (entity) {
        is LivingEntity -> entity
        is Projectile -> entity.m_19749_() as? LivingEntity
        else -> null
    }

    /**
     * The exclusions run first, so a source that matches both an exclusion and a positive test is
     * never physical. Any living direct or causing entity is enough to pass.
     */
    fun isPhysical(source: DamageSource, special: Boolean): Boolean {
        if (isDamageOverTime(source, special)) return false
        if (source.m_276093_(DamageTypes.f_268515_) || source.m_276093_(DamageTypes.f_268468_) ||
            source.m_269533_(DamageTypeTags.f_268415_)) return false
        if (source.m_276093_(DamageTypes.f_268450_)) return false
        val direct = source.m_7640_()
        val owner = source.m_7639_()
        return source.m_269533_(DamageTypeTags.f_268524_) || direct is LivingEntity || owner is LivingEntity ||
            isPlayerMelee(source) || id(source) == "mob" || id(source) == "mob_attack"
    }

    /**
     * Declared below isAbilityFixedDamage, but it is filled when the object is initialised, so it
     * is ready before any method can run.
     */
    private val ABILITY_FIXED = setOf(
        ASSASIN_SHADOW, BRETH_BURN, DOOM_EXILE, DOOM_PASSIVE, INQUISITOR_SILENCE, INQUISITOR_MAGIC,
        INQUISITOR_PURE, EYE_MAGIC, THUNDER, SLASH, TRANCE, ALCHEMIST_CLOUD, DUELIST_DASH,
        MAGE_HOLE, MAGE_FIREBALL, MAGE_BLIZZARD, TITAN_STOMP, TITAN_WAVE, RAZOR_LIGHTNING,
        RAZOR_SCEPTRE_LIGHTNING, FURY_TRUE
    )
}
