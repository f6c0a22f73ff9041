/*
 * Implements the undying class ability: activate opens a timed undying_reverse window and starts
 * its cooldown, both stored in MorpgPlayerData as absolute end times in ms. tick heals through
 * MorpgRegen only when the undying_regen talent is present, and incoming damage passes through
 * unchanged.
 */
package ru.renvovia.mmorpg.core.ability.impl

import net.minecraft.core.particles.ParticleTypes
import net.minecraft.sounds.SoundEvents
import net.minecraft.world.damagesource.DamageSource
import net.minecraft.world.entity.player.Player
import ru.renvovia.mmorpg.core.ability.IMorpgClass
import ru.renvovia.mmorpg.core.ability.abilityRemainingMs
import ru.renvovia.mmorpg.core.classsystem.MorpgClassFx
import ru.renvovia.mmorpg.core.classsystem.MorpgVfx
import ru.renvovia.mmorpg.core.data.MorpgPlayerData
import ru.renvovia.mmorpg.core.items.MorpgRegen

class UndyingAbility : IMorpgClass {
    override val classId = "undying"

    override fun activate(player: Player, data: MorpgPlayerData, now: Long): Boolean {
        // An unexpired cooldown shows the remaining time and returns false before any state is
        // written.
        data.getCooldownEnd("undying_reverse").let { if (it > now) { MorpgClassFx.showCooldown(player, it - now); return false } }
        // With undying_exchange the window is 10000 ms, otherwise 6000; at now=1000 it ends at
        // 11000 or 7000.
        val duration = if (MorpgClassFx.talent(data, "undying_exchange")) 10_000L else 6_000L
        data.setActiveEnd("undying_reverse", now + duration)
        // The 140000 ms base goes through adjustCooldown before now is added.
        data.setCooldownEnd("undying_reverse", now + MorpgClassFx.adjustCooldown(player, 140_000L))
        // The post-resist window ends 6000 ms after the main one, for example at now+16000 with
        // undying_exchange.
        if (MorpgClassFx.talent(data, "undying_pain")) data.setActiveEnd("undying_post_resist", now + duration + 6_000L)
        MorpgClassFx.play(player, ParticleTypes.f_123746_, 30, 0.6, 0.05, SoundEvents.f_12563_, 0.7f, 1.2f)
        MorpgVfx.undyingReverse(player)
        MorpgClassFx.status(player)
        return true
    }

    override fun tick(player: Player, data: MorpgPlayerData, now: Long) {
        if (!MorpgClassFx.talent(data, "undying_regen")) return
        // Регенерация: 1% от максимального здоровья.
        val healAmt = player.m_21233_() * 0.01f
        MorpgRegen.tick(player, healAmt, true)
    }

    override fun modifyIncomingDamage(victim: Player, source: DamageSource, amount: Double): Double = amount

    override fun getCooldownMs(data: MorpgPlayerData, now: Long) = data.getCooldownEnd("undying_reverse").abilityRemainingMs(now)
    override fun getActiveMs(data: MorpgPlayerData, now: Long)   = data.getActiveEnd("undying_reverse").abilityRemainingMs(now)
}
