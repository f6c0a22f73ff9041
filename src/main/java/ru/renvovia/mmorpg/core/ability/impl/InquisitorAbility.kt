/*
 * Runs the inquisitor's silence burst. After the cooldown check and a stamina payment, it damages
 * every enemy in range, silences enemy players and gives back a share of the damage. It then
 * records achievement counts and sets a 60000 or 90000 ms adjusted cooldown. Talents change the
 * cost, the duration, the radius, the extra damage and a self effect.
 */
package ru.renvovia.mmorpg.core.ability.impl

import net.minecraft.core.particles.ParticleTypes
import net.minecraft.sounds.SoundEvents
import net.minecraft.world.effect.MobEffectInstance
import net.minecraft.world.effect.MobEffects
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.player.Player

import ru.renvovia.mmorpg.core.ability.IMorpgClass
import ru.renvovia.mmorpg.core.ability.abilityRemainingMs
import ru.renvovia.mmorpg.core.achievements.MorpgAchievements
import ru.renvovia.mmorpg.core.classsystem.MorpgClassFx
import ru.renvovia.mmorpg.core.classsystem.MorpgClassRuntime
import ru.renvovia.mmorpg.core.combat.MorpgDamage
import ru.renvovia.mmorpg.core.data.MorpgPlayerData
import ru.renvovia.mmorpg.core.stamina.MorpgStaminaSystem

class InquisitorAbility : IMorpgClass {
    override val classId = "inquisitor"

    override fun activate(player: Player, data: MorpgPlayerData, now: Long): Boolean {
        val cdEnd = data.getCooldownEnd("inquisitor_silence")
        if (cdEnd > now) {
            MorpgClassFx.showCooldown(player, cdEnd - now)
            return false
        }
        val staminaCost = if (MorpgClassFx.talent(data, "inquisitor_efficiency")) 500.0 else 750.0
        // A failed stamina payment returns before any cooldown is set, so the ability can be tried
        // again at once.
        if (!MorpgStaminaSystem.consume(player, staminaCost)) {
            MorpgClassFx.status(player)
            return false
        }
        val duration = if (MorpgClassFx.talent(data, "inquisitor_long_silence")) 9000L else 6000L
        // The silence length is stored as a cooldown end under "inquisitor_active", separate from
        // the ability's own cooldown.
        data.setCooldownEnd("inquisitor_active", now + duration)
        val radius = if (MorpgClassFx.talent(data, "inquisitor_silence_radius")) 20.0 else 16.0
        var hitPlayers = 0
        var hitMobs = 0
        for (target in player.m_9236_().m_45976_(LivingEntity::class.java, player.m_20191_().m_82400_(radius))) {
            // Compares against radius * radius, so with radius 16 the limit is 256.
            if (!MorpgClassFx.isEnemy(player, target) || target.m_20280_(player) > radius * radius) continue
            var dealt = 10f
            val hit = target.m_6469_(MorpgDamage.magic(player.m_9236_(), "inquisitor_silence", player), dealt)
            if (target is Player) {
                // Players are silenced whether or not the hit returned true, but only successful
                // hits count toward the achievement.
                MorpgClassRuntime.applySilence(target, duration)
                if (hit) hitPlayers++
            } else if (hit) hitMobs++
            if (MorpgClassFx.talent(data, "inquisitor_torment")) {
                // 5 per second of silence: 30 for 6000 ms, 45 for 9000 ms.
                val t = 5f * (duration / 1000f)
                dealt += t
                target.m_6469_(MorpgDamage.magic(player.m_9236_(), "inquisitor_silence", player), t)
            }
            // Only the first hit decides this, and with torment dealt includes t: 10 + 30 = 40
            // gives 20.
            if (hit) player.m_5634_(dealt * 0.5f)
        }
        MorpgAchievements.onInquisitorBurst(player, hitPlayers, hitMobs)
        if (MorpgClassFx.talent(data, "inquisitor_quiet_step")) {
            // duration / 50 turns milliseconds into effect ticks: 6000 ms gives 120.
            player.m_7292_(MobEffectInstance(MobEffects.f_19609_, (duration / 50L).toInt(), 0, true, false, true))
        }
        val cd = if (MorpgClassFx.talent(data, "inquisitor_efficiency")) 60000L else 90000L
        data.setCooldownEnd("inquisitor_silence", now + MorpgClassFx.adjustCooldown(player, cd))
        MorpgClassFx.play(player, ParticleTypes.f_123746_, 24, 0.7, 0.03, SoundEvents.f_11738_, 0.7f, 0.9f)
        return true
    }

    override fun getCooldownMs(data: MorpgPlayerData, now: Long) =
        abilityRemainingMs(data.getCooldownEnd("inquisitor_silence"), now)
}
