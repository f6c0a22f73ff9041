/*
 * Holds timed per-entity debuffs from hotbar artifacts in concurrent maps keyed by entity UUID,
 * each storing an absolute expiry in milliseconds. Apply functions write an expiry from the
 * caller's now; read functions compare it with now, drop expired entries and return the neutral
 * value. onMeleeHit is the melee entry point: it applies Spell Eater and Wither Touch effects and
 * spends a Retribution Blade crit that rollBladeCrit recorded no more than 100 ms earlier.
 * stealHealing moves healing from a marked victim to the player who marked it. Artifact strength
 * scales with how many inventory slots hold a copy.
 */
package ru.renvovia.mmorpg.core.items.hotbar

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import net.minecraft.core.particles.ParticleTypes
import net.minecraft.server.level.ServerLevel
import net.minecraft.sounds.SoundEvents
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.ai.attributes.AttributeModifier
import net.minecraft.world.entity.ai.attributes.Attributes
import net.minecraft.world.entity.player.Player
import ru.renvovia.mmorpg.core.attribute.MorpgAttributeHelper
import ru.renvovia.mmorpg.core.classsystem.MorpgClassFx
import ru.renvovia.mmorpg.core.combat.MorpgCombat
import ru.renvovia.mmorpg.core.combat.MorpgDamage
import ru.renvovia.mmorpg.core.data.MorpgCapabilities
import ru.renvovia.mmorpg.core.items.weapons.WarHammerItem
import ru.renvovia.mmorpg.core.rarity.ItemRaritySystem

/**
 * Per-target debuff set (spell weak, slow, heal-cut, heal-steal)
 * plus the regen fraction source.
 */
object HotbarDebuffs {

    // timed debuff state. Keyed by LivingEntity.uuid.

    private data class Weak(val until: Long, val mult: Float)
    /**
     * Stores the expiry together with the weakness fraction; healCut needs only an expiry because
     * its multiplier is the fixed HEAL_CUT_MULT.
     */
    private val spellWeak = ConcurrentHashMap<UUID, Weak>()
    private val healCut = ConcurrentHashMap<UUID, Long>()


    /**
     * applySlow passes this fixed id to syncTransient, and clearSlow removes the modifier by the
     * same id.
     */
    private val SLOW_ID = UUID.fromString("7c1f0d34-9a52-4a44-8f21-1d3b7c0a5e11")
    private val slowed = ConcurrentHashMap<UUID, Long>()
    private data class HealSteal(val owner: UUID, val until: Long)
    private val healSteal = ConcurrentHashMap<UUID, HealSteal>()
    // Re-entry guard: healing the owner must not trigger another steal.
    private val transferring = ThreadLocal.withInitial { false }

    private const val HEAL_CUT_MULT = 0.60f
    /**
     * Applied as MULTIPLY_TOTAL to the f_22279_ attribute; the coerceAtLeast(-0.2) in applySlow
     * leaves it unchanged.
     */
    private const val SLOW_MULT = -0.20
    const val HEAL_STEAL_MS = 4_000L

    // Apply API

    fun applySpellWeak(victim: LivingEntity, mult: Float, ms: Long, now: Long) {
        val cur = spellWeak[victim.m_20148_()]
        // A stronger weakness that has not expired wins: with 0.40 active, a new 0.10 is dropped
        // and the 0.40 keeps its expiry, while an equal or larger mult overwrites it and restarts
        // the timer.
        if (cur != null && cur.until > now && cur.mult > mult) return
        spellWeak[victim.m_20148_()] = Weak(now + ms, mult)
    }

    fun applyHealCut(victim: LivingEntity, ms: Long, now: Long) {
        // Plain overwrite, so a shorter new cut replaces a longer one.
        healCut[victim.m_20148_()] = now + ms
    }

    fun applySlow(victim: LivingEntity, ms: Long, now: Long) {
        val until = now + ms
        slowed[victim.m_20148_()] = until
        // The expiry is recorded even when the entity lacks this attribute.
        val instance = victim.m_21051_(Attributes.f_22279_) ?: return
        MorpgAttributeHelper.syncTransient(
            instance, SLOW_ID, "mmorpg_hotbar_slow",
            SLOW_MULT.coerceAtLeast(-0.2), AttributeModifier.Operation.MULTIPLY_TOTAL
        )
    }

    fun clearSlow(victim: LivingEntity) {
        victim.m_21051_(Attributes.f_22279_)?.m_22120_(SLOW_ID)
    }

    /** Reading — spell multiplier under Spell Eater weakness (1 = none). */
    fun spellMultiplier(victim: LivingEntity, now: Long): Float {
        val w = spellWeak[victim.m_20148_()] ?: return 1f
        if (w.until <= now) { spellWeak.remove(victim.m_20148_()); return 1f }
        return 1f - w.mult
    }

    /** Reading — current heal-cut multiplier on inbound heal (1 = none). */
    fun healTakenMultiplier(entity: LivingEntity, now: Long): Float {
        val until = healCut[entity.m_20148_()] ?: return 1f
        if (until <= now) { healCut.remove(entity.m_20148_()); return 1f }
        return HEAL_CUT_MULT
    }

    /** Reading — slow is active. */
    fun slowActive(entity: LivingEntity, now: Long): Boolean {
        val until = slowed[entity.m_20148_()] ?: return false
        // Within this object only this expiry path calls clearSlow, so the modifier stays until
        // slowActive runs after the deadline.
        if (until <= now) {
            slowed.remove(entity.m_20148_()); clearSlow(entity); return false
        }
        return true
    }

    // Wither Touch heal-steal

    /** Redirect healing received by [victim] to [owner] for [ms]. */
    fun applyHealSteal(victim: LivingEntity, owner: Player, ms: Long, now: Long) {
        // Overwrites any earlier mark, so the latest marking player receives the stolen healing.
        healSteal[victim.m_20148_()] = HealSteal(owner.m_20148_(), now + ms)
    }

    /** If [amount] > 0 and [victim] has an active heal-steal, transfers [amount]
     *  to the marking owner. Returns true when the transfer happened. */
    fun stealHealing(victim: LivingEntity, amount: Float, now: Long): Boolean {
        if (amount <= 0f) return false
        val state = healSteal[victim.m_20148_()] ?: return false
        if (state.until <= now) { healSteal.remove(victim.m_20148_()); return false }
        // Set while the owner is being healed, so a nested stealHealing on this thread returns
        // false instead of recursing.
        if (transferring.get() == true) return false
        val level = victim.m_9236_() as? ServerLevel ?: return false
        // The owner is resolved by stored UUID; null ends with false and leaves the mark in place
        // for later heals.
        val owner = level.m_7654_().m_6846_().m_11259_(state.owner) ?: return false
        if (owner === victim) return false
        transferring.set(true)
        try {
            owner.m_5634_(amount)
        } finally {
            // Reset in finally so a throwing heal cannot leave the guard set and block every later
            // steal on this thread.
            transferring.set(false)
        }
        return true
    }

    /**
     * A missing entry compares as Long.MIN_VALUE and yields false; expired entries are not removed
     * here.
     */
    fun healStealActive(entity: LivingEntity, now: Long): Boolean =
        (healSteal[entity.m_20148_()]?.until ?: Long.MIN_VALUE) > now

    // -------------------------------------------------------------------------
    // Melee hook: hotbar procs on hit.
    // -------------------------------------------------------------------------

    fun onMeleeHit(attacker: Player, target: LivingEntity) {
        if (target === attacker) return
        // Wall-clock milliseconds; callers of the apply and read functions must pass now on the
        // same clock.
        val now = System.currentTimeMillis()

        // Spell Eater: passive weak, stronger and longer if the artifact is held in the main hand.
        if (HotbarAbilities.has(attacker, HotbarArtifactType.SPELL_EATER)) {
            val inHand = (attacker.m_21205_().m_41720_() as? HotbarArtifactItem)?.type ==
                    HotbarArtifactType.SPELL_EATER
            applySpellWeak(target, if (inHand) 0.40f else 0.10f, if (inHand) 5_000L else 3_000L, now)
        }

        // Wither Touch: 3s heal-cut + slow. If armed, mark 4s heal-steal on hit.
        if (HotbarAbilities.has(attacker, HotbarArtifactType.WITHER_TOUCH)) {
            applyHealCut(target, 3_000L, now)
            applySlow(target, 3_000L, now)
            val data = MorpgCapabilities.get(attacker)
            if (data != null && data.hasMark("wither_armed") &&
                data.getActiveEnd("wither_armed") > now
            ) {
                // Clearing the mark first means only one hit per arming gets the heal-steal.
                data.setMark("wither_armed", false)
                applyHealSteal(target, attacker, HEAL_STEAL_MS, now)
                MorpgClassFx.play(
                    target, ParticleTypes.f_123798_, 14, 0.4, 0.02,
                    SoundEvents.f_12404_, 0.8f, 0.7f
                )
            }
        }

        // Retribution Blade: a pending crit from rollBladeCrit deals 2.25x attack damage;
        // war hammers also stun.
        if (consumeBladeCrit(attacker, now)) {
            // For example, an attack attribute of 8 deals 18; a value of 0 or less skips both the
            // damage and the stun.
            val damage = attacker.m_21133_(Attributes.f_22281_) * 2.25
            if (damage > 0.0) {
                target.m_6469_(MorpgDamage.create(attacker.m_9236_(), "hotbar_retribution_crit", attacker), damage.toFloat())
                val held = attacker.m_21205_()
                if (held.m_41720_() is WarHammerItem) {
                    val stun = ItemRaritySystem.hammerStunMs(held)
                    if (stun > 0L) MorpgCombat.applyStun(target, stun, false)
                }
            }
        }
    }

    // Retribution Blade crit hook.

    private val pendingBlade = ConcurrentHashMap<UUID, Long>()
    fun rollBladeCrit(attacker: Player, now: Long): Boolean {
        if (!HotbarAbilities.has(attacker, HotbarArtifactType.RETRIBUTION_BLADE)) return false
        val chance = retributionChance(attacker)
        if (chance <= 0f) return false
        // The random draw must fall below chance, and a success records a pending crit stamped
        // with now.
        if (attacker.m_217043_().m_188501_() >= chance) return false
        pendingBlade[attacker.m_20148_()] = now
        return true
    }

    fun consumeBladeCrit(attacker: Player, now: Long): Boolean {
        // The pending entry is removed even when stale; a crit rolled at 1000 and consumed at 1150
        // gives false.
        val at = pendingBlade.remove(attacker.m_20148_()) ?: return false
        return now - at <= 100L
    }

    fun retributionChance(attacker: Player): Float {
        var fail = 1.0
        var copies = 0
        val inv = attacker.m_150109_()
        // Counts slots, not stack sizes, so a stack of several blades counts once.
        for (i in 0 until inv.m_6643_()) {
            if ((inv.m_8020_(i).m_41720_() as? HotbarArtifactItem)?.type ==
                HotbarArtifactType.RETRIBUTION_BLADE) copies++
        }
        if (copies <= 0) return 0f
        // Each copy multiplies the no-crit chance by 0.83: two copies give fail 0.6889, and 1 -
        // fail = 0.3111 is rounded up to hundredths as 0.32.
        repeat(copies) { fail *= 0.83 }
        return Math.ceil((1.0 - fail) * 100.0 - 1e-9).toFloat() / 100f
    }

    // Living Resin regen fraction.

    fun regenFraction(attacker: Player): Double {
        var copies = 0
        val inv = attacker.m_150109_()
        for (i in 0 until inv.m_6643_()) {
            if ((inv.m_8020_(i).m_41720_() as? HotbarArtifactItem)?.type ==
                HotbarArtifactType.LIVING_RESIN) copies++
        }
        if (copies <= 0) return 0.0
        // One copy gives 0.008 and each extra slot adds 0.001, so three copies give 0.010; zero
        // copies return 0.0.
        return 0.008 + 0.001 * (copies - 1)
    }
}
