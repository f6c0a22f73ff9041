/*
 * Turns healing received by an undying-class player into damage against nearby enemies. addRegen
 * adds each healed amount to a pool kept per player UUID. tick takes the current time in the same
 * units as BURN_INTERVAL_MS and empties the pool at most once per interval. It deals the resulting
 * damage to every enemy in a box around the player. Both methods recheck the class and the
 * MorpgSoulSceptre suppression, and talents change the damage ratio, the radius and whether a slow
 * is applied.
 */
package ru.renvovia.mmorpg.core.classsystem

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.player.Player

import ru.renvovia.mmorpg.core.combat.MorpgClassCombat
import ru.renvovia.mmorpg.core.combat.MorpgCombat
import ru.renvovia.mmorpg.core.combat.MorpgDamage
import ru.renvovia.mmorpg.core.data.MorpgCapabilities
import ru.renvovia.mmorpg.core.data.MorpgPlayerData

/**
 * Undying passive: regeneration burns nearby enemies.
 * The eaten regen HP becomes a burn pool that deals damage at most every
 * 100ms to enemies around the player, plus optional talent effects
 * (Devourer / Sacrifice / Cold Rage).
 *
 * Keyed by player UUID.
 */
object UndyingBurn {

    /**
     * Fraction of the pooled healing dealt as damage to each enemy; the devourer talent raises it
     * from 0.35 to 0.50.
     */
    private const val BASE_RATIO: Float = 0.35f
    private const val DEVOURER_RATIO: Float = 0.50f

    /**
     * Keyed by player UUID and shared by addRegen and tick; entries are never removed here.
     */
    private val pending: MutableMap<UUID, Float> = ConcurrentHashMap()
    private val lastBurn: MutableMap<UUID, Long> = ConcurrentHashMap()
    private const val BURN_INTERVAL_MS: Long = 100L

    /** Add eaten HP to the player's burn pool. Guards class + suppression. */
    fun addRegen(player: Player, healed: Float) {
        if (healed <= 0f) return
        val data = MorpgCapabilities.get(player) ?: return
        if (!data.classId.equals("undying", ignoreCase = true)) return
        if (MorpgSoulSceptre.isPassiveSuppressed(player)) return
        // merge adds repeated heals together, so heals of 3 and 4 before the next burn leave 7 in
        // the pool.
        pending.merge(player.m_20148_(), healed) { a, b -> a + b }
    }

    /** Tick the burn pool — call from a per-tick hook for the relevant player. */
    fun tick(player: Player, now: Long) {
        // A player with no pool entry returns before lastBurn is touched. A missing lastBurn
        // counts as 0, so the first interval check passes.
        val acc = pending[player.m_20148_()] ?: return
        val last = lastBurn.getOrDefault(player.m_20148_(), 0L)
        if (now - last < BURN_INTERVAL_MS) return
        lastBurn[player.m_20148_()] = now
        // The pool is cleared and the timestamp set before the suppression and class checks.
        // Healing pooled while those checks fail is therefore thrown away, not carried to the next
        // interval.
        pending[player.m_20148_()] = 0f
        if (acc <= 0.001f) return
        if (MorpgSoulSceptre.isPassiveSuppressed(player)) return
        val data = MorpgCapabilities.get(player) ?: return
        if (!data.classId.equals("undying", ignoreCase = true)) return

        val healMul = MorpgCombat.healing(player, 1.0).toFloat()
        val ratio = if (MorpgClassFx.talent(data, "undying_devourer")) DEVOURER_RATIO else BASE_RATIO
        // Example: 10 pooled HP, a healing multiplier of 1.0 and no devourer give 10 × 1.0 × 0.35
        // = 3.5. Each enemy takes that full amount; it is not split among them.
        val damage = acc * healMul * ratio
        if (damage <= 0.01f) return

        val radius = if (MorpgClassFx.talent(data, "undying_sacrifice"))
            // With the sacrifice talent, an effStr of 200 widens the radius from 4.0 to 6.0.
            4.0 + data.effStr() / 100.0
        else 4.0

        val candidates = player.m_9236_().m_45976_(
            LivingEntity::class.java,
            player.m_20191_().m_82400_(radius)
        )
        for (ent in candidates) {
            if (ent === player) continue
            if (!MorpgClassFx.isEnemy(player, ent)) continue
            burnHealthSilent(ent, damage, player)
            if (MorpgClassFx.talent(data, "undying_cold_rage")) {
                // With cold rage, each enemy gets a slow of 5 + effEnd × 0.05 (10 at effEnd 100)
                // with 2000L as the last argument.
                MorpgClassCombat.applyTemporarySlow(ent, 5f + data.effEnd().toFloat() * 0.05f, 2000L)
            }
        }
    }

    /**
     * Lowers health directly while the result stays above 0.01. Only a hit that would leave 0.01
     * or less goes through m_6469_, with an undying_burn magic source from the player and
     * m_21233_() as the amount.
     */
    private fun burnHealthSilent(target: LivingEntity, amount: Float, player: Player) {
        if (amount <= 0f || !target.m_6084_()) return
        val after = target.m_21223_() - amount
        if (after > 0.01f) {
            target.m_21153_(after)
        } else {
            target.m_6469_(MorpgDamage.magic(target.m_9236_(), "undying_burn", player), target.m_21233_())
        }
    }
}
