/*
 * Runs the fury rage: activate() checks the "fury_rage" cooldown, then sets an active end of 6000
 * ms, or 9000 ms with the fury_rage talent, and starts a 60000 ms adjusted cooldown at once. While
 * the rage lasts, tick() only plays a repeating effect.
 */
package ru.renvovia.mmorpg.core.ability.impl

import net.minecraft.core.particles.ParticleTypes
import net.minecraft.sounds.SoundEvents
import net.minecraft.world.entity.player.Player

import ru.renvovia.mmorpg.core.ability.IMorpgClass
import ru.renvovia.mmorpg.core.ability.abilityRemainingMs
import ru.renvovia.mmorpg.core.classsystem.MorpgClassFx
import ru.renvovia.mmorpg.core.classsystem.MorpgClassRuntime
import ru.renvovia.mmorpg.core.data.MorpgPlayerData

class FuryAbility : IMorpgClass {
    override val classId = "fury"

    override fun activate(player: Player, data: MorpgPlayerData, now: Long): Boolean {
        val cdEnd = data.getCooldownEnd("fury_rage")
        if (cdEnd > now) {
            MorpgClassFx.showCooldown(player, cdEnd - now)
            return false
        }
        val duration = if (MorpgClassFx.talent(data, "fury_rage")) 9000L else 6000L
        data.setActiveEnd("fury_rage", now + duration)
        // The cooldown starts when the rage starts, so the rage uses up part of it, for example
        // 6000 of 60000 ms before adjustment.
        data.setCooldownEnd("fury_rage", now + MorpgClassFx.adjustCooldown(player, 60000L))
        MorpgClassFx.play(player, ParticleTypes.f_123798_, 22, 0.6, 0.03, SoundEvents.f_12346_, 0.9f, 0.8f)
        MorpgClassFx.status(player)
        return true
    }

    override fun tick(player: Player, data: MorpgPlayerData, now: Long) {
        // Silence suppresses only the visuals here and leaves the active end unchanged.
        if (data.getActiveEnd("fury_rage") <= now || MorpgClassRuntime.isSilenced(player, now)) return
        // Throttles the effect to ticks where m_46467_() is a multiple of 10.
        if (player.m_9236_().m_46467_() % 10 != 0L) return
        MorpgClassFx.play(player, ParticleTypes.f_123792_, 6, 0.35, 0.01, SoundEvents.f_12346_, 0.4f, 0.9f)
    }

    override fun getCooldownMs(data: MorpgPlayerData, now: Long) =
        abilityRemainingMs(data.getCooldownEnd("fury_rage"), now)

    override fun getActiveMs(data: MorpgPlayerData, now: Long) =
        abilityRemainingMs(data.getActiveEnd("fury_rage"), now)
}
