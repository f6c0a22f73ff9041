/*
 * Gives a paladin a pool of charges that absorb hits, and runs the talent effects of each
 * absorption. activate spends one of two cooldown slots to set 4 or 6 charges; the second slot
 * needs the double covenant talent. tryAbsorb spends one charge per qualifying hit and records the
 * time in a shared per-UUID map, which consumeAbsorb reads once. onShieldBlock handles hits
 * blocked by an ordinary shield once the charges are gone. Both paths end in onShieldAbsorb, and
 * tick shortens effects once every 20 game ticks.
 */
package ru.renvovia.mmorpg.core.ability.impl

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

import net.minecraft.core.particles.ParticleTypes
import net.minecraft.sounds.SoundEvents
import net.minecraft.tags.DamageTypeTags
import net.minecraft.world.damagesource.DamageSource
import net.minecraft.world.effect.MobEffectInstance
import net.minecraft.world.effect.MobEffects
import net.minecraft.world.entity.player.Player
import net.minecraft.world.phys.Vec3

import ru.renvovia.mmorpg.core.ability.IMorpgClass
import ru.renvovia.mmorpg.core.ability.abilityRemainingMs
import ru.renvovia.mmorpg.core.classsystem.MorpgClassFx
import ru.renvovia.mmorpg.core.classsystem.MorpgClassRuntime
import ru.renvovia.mmorpg.core.classsystem.MorpgVfx
import ru.renvovia.mmorpg.core.data.MorpgCapabilities
import ru.renvovia.mmorpg.core.data.MorpgPlayerData
import ru.renvovia.mmorpg.core.items.MorpgHealing
import ru.renvovia.mmorpg.core.party.MorpgPartyManager

/** Щит Паладина — заряды, поглощающие удары. */
class PaladinAbility : IMorpgClass {

    override val classId = "paladin"

    companion object {
        /**
         * Time in ms of the last charge absorption, keyed by player UUID. The entry is removed by
         * the first consumeAbsorb call, so each absorption is reported at most once.
         */
        private val ABSORBED = ConcurrentHashMap<UUID, Long>()

        fun consumeAbsorb(victim: Player): Boolean {
            // The entry is removed even when it is too old. Example: absorbed at t=1000, checked
            // at 1200 gives true (200 < 250); checked at 1300 gives false, and the entry is gone
            // either way.
            val at = ABSORBED.remove(victim.m_20148_()) ?: return false
            return System.currentTimeMillis() - at < 250
        }

        fun tryAbsorb(victim: Player, source: DamageSource, amount: Float): Boolean {
            if (amount <= 0f) return false
            val data = MorpgCapabilities.get(victim) ?: return false
            if (!data.classId.equals("paladin", ignoreCase = true)) return false
            val charges = MorpgClassRuntime.paladinCharges(victim.m_20148_())
            if (charges <= 0) return false
            // With the paladin soul sceptre, hits under 5 damage keep the charge and go through. A
            // 4.5 hit returns false; a 5.0 hit is absorbed.
            if (data.hasSoulSceptre("paladin") && amount < 5f) return false
            MorpgClassRuntime.setPaladinCharges(victim.m_20148_(), charges - 1)
            // The timestamp is written only after a charge is actually spent, so consumeAbsorb
            // reports true only for real absorptions.
            ABSORBED[victim.m_20148_()] = System.currentTimeMillis()
            MorpgClassFx.play(victim, ParticleTypes.f_123810_, 14, 0.35, 0.02, SoundEvents.f_12346_, 0.8f, 1.2f)
            onShieldAbsorb(victim, data)
            // Status is refreshed only when this hit used up the last charge.
            if (MorpgClassRuntime.paladinCharges(victim.m_20148_()) <= 0) MorpgClassFx.status(victim)
            return true
        }

        /** Ванильный щит заблокировал удар без зарядов — тоже считается поглощением. */
        fun onShieldBlock(victim: Player, source: DamageSource, amount: Float) {
            if (amount <= 0f) return
            val data = MorpgCapabilities.get(victim) ?: return
            if (!data.classId.equals("paladin", ignoreCase = true)) return
            // Returns while charges remain, leaving those hits to tryAbsorb, so onShieldAbsorb
            // runs through this path only with an empty pool.
            if (MorpgClassRuntime.paladinCharges(victim.m_20148_()) > 0) return
            if (!isShieldBlocked(victim, source)) return
            onShieldAbsorb(victim, data)
        }

        private fun isShieldBlocked(victim: Player, source: DamageSource): Boolean {
            if (!victim.m_21254_()) return false
            // If the game's own check accepts the source, the hit counts as blocked without any
            // geometry test.
            if (victim.m_21275_(source)) return true
            // Sources carrying this tag never count as blocked here.
            if (source.m_269533_(DamageTypeTags.f_268490_)) return false
            // Uses the source's own position, or else its entity's position. With neither
            // available, the hit is treated as blocked.
            val from = source.m_7270_() ?: source.m_7640_()?.m_20182_() ?: return true
            val toVictim = victim.m_20182_().m_82546_(from)
            val look = victim.m_20252_(1f)
            val flatTo = Vec3(toVictim.f_82479_, 0.0, toVictim.f_82481_)
            val flatLook = Vec3(look.f_82479_, 0.0, look.f_82481_)
            // Zero-length horizontal vectors give no usable direction, so the hit counts as
            // blocked.
            if (flatTo.m_82556_() < 1e-6 || flatLook.m_82556_() < 1e-6) return true
            // A negative dot product means the source lies in front of the victim's horizontal
            // facing. Example: look (1,0,0) and source 3 blocks ahead gives toVictim (-3,0,0), a
            // dot of -1, so the hit is blocked.
            return flatTo.m_82541_().m_82526_(flatLook.m_82541_()) < 0.0
        }

        /** Поглощение щита: резонанс, отдача, жертвенность. */
        private fun onShieldAbsorb(victim: Player, data: MorpgPlayerData) {
            val now = System.currentTimeMillis()
            if (MorpgClassFx.talent(data, "paladin_resonance")) {
                val a = data.getCooldownEnd("paladin_charge_a")
                val b = data.getCooldownEnd("paladin_charge_b")
                // Resonance cuts 4 s from each running slot, but never below now+1 s, and a slot
                // already ending sooner than that is left as it is. Example: a
                // slot ending in 3 s would drop to -1 s and is clamped to now+1000.
                if (a > now) data.setCooldownEnd("paladin_charge_a", (a - 4000L).coerceAtLeast(minOf(a, now + 1000)))
                if (b > now) data.setCooldownEnd("paladin_charge_b", (b - 4000L).coerceAtLeast(minOf(b, now + 1000)))
            }
            if (MorpgClassFx.talent(data, "paladin_rebound")) {
                // Rebound reaches same-party players inside the victim's bounding box grown by 6.
                // The victim is skipped.
                for (ally in victim.m_9236_().m_45976_(Player::class.java, victim.m_20191_().m_82400_(6.0))) {
                    if (ally === victim || !MorpgPartyManager.sameParty(victim, ally)) continue
                    MorpgCapabilities.get(ally)?.reduceAllCooldowns(now, 2000L, 1000L)
                }
            }
            if (MorpgClassFx.talent(data, "paladin_sacrifice")) {
                // Sacrifice heals 4% of the value from victim.m_21233_(), for example 40 → 1.6.
                // The victim gets it once, then each same-party player within a 10-block inflation
                // gets the same amount.
                val heal = victim.m_21233_() * 0.04f
                MorpgHealing.classHeal(victim, victim, heal)
                for (ally in victim.m_9236_().m_45976_(Player::class.java, victim.m_20191_().m_82400_(10.0))) {
                    if (ally === victim || !MorpgPartyManager.sameParty(victim, ally)) continue
                    MorpgHealing.classHeal(victim, ally, heal)
                }
            }
        }
    }

    override fun activate(player: Player, data: MorpgPlayerData, now: Long): Boolean {
        // Activation is refused while any charge remains, so the pool can't be refilled early and
        // no cooldown is spent.
        if (MorpgClassRuntime.paladinCharges(player.m_20148_()) > 0) {
            MorpgClassFx.status(player)
            return false
        }
        val cdA = data.getCooldownEnd("paladin_charge_a")
        val cdB = data.getCooldownEnd("paladin_charge_b")
        val readyA = cdA <= now
        // Slot B counts only with the double covenant talent. Without it, only slot A can
        // activate.
        val readyB = MorpgClassFx.talent(data, "paladin_double_covenant") && cdB <= now
        if (!readyA && !readyB) {
            // The remaining time shown is always slot A's, even when slot B also exists.
            MorpgClassFx.showCooldown(player, abilityRemainingMs(cdA, now))
            return false
        }
        val ready = now + MorpgClassFx.adjustCooldown(player, 60_000L)
        // Slot A is used first when both slots are ready. Slot B takes the adjusted 60 s cooldown
        // only when A is still running.
        if (readyA) data.setCooldownEnd("paladin_charge_a", ready) else data.setCooldownEnd("paladin_charge_b", ready)
        // Charges are set, not added. The pool is already empty here because of the check above.
        var charges = 4
        if (MorpgClassFx.talent(data, "paladin_extra_protection")) charges = 6
        MorpgClassRuntime.setPaladinCharges(player.m_20148_(), charges)
        MorpgClassFx.play(player, ParticleTypes.f_123810_, 24, 0.5, 0.03, SoundEvents.f_12346_, 0.8f, 1.3f)
        MorpgVfx.paladinShield(player)
        MorpgClassFx.status(player)
        return true
    }

    override fun tick(player: Player, data: MorpgPlayerData, now: Long) {
        // Runs only when the world's m_46467_() value is a multiple of 20.
        if (player.m_9236_().m_46467_() % 20 != 0L) return
        val faith = if (MorpgClassFx.talent(data, "paladin_faith")) 20 else 9
        // Раз в секунду сокращаем длительность негативных эффектов
        val active = player.m_21220_().toList()
        for (inst in active) {
            // Effects for which m_19486_() is true are left untouched.
            if (inst.m_19544_().m_19486_()) continue
            // This one effect is exempt at amplifier 8 or higher.
            if (inst.m_19544_() == MobEffects.f_19613_ && inst.m_19564_() >= 8) continue
            // Duration drops by 20 ticks with the faith talent, or 9 without. Example with faith:
            // 100 → 80, while 15 → -5, so the effect is removed and not re-added.
            val left = inst.m_19557_() - faith
            player.m_21195_(inst.m_19544_())
            // The effect is re-added with the shortened duration and the same amplifier.
            if (left > 0) player.m_7292_(
                MobEffectInstance(inst.m_19544_(), left, inst.m_19564_(), true, false, true)
            )
        }
    }

    /**
     * Damage is passed through unchanged here; charge absorption happens through tryAbsorb
     * instead.
     */
    override fun modifyIncomingDamage(victim: Player, source: DamageSource, amount: Double): Double = amount

    /**
     * Only slot A's cooldown is reported, even if slot B is still cooling down.
     */
    override fun getCooldownMs(data: MorpgPlayerData, now: Long): Long =
        abilityRemainingMs(data.getCooldownEnd("paladin_charge_a"), now)
}
