/*
 * Implements the doom class ability in two stages. activate stuns the player for 1.5 s through
 * MorpgStun and stores a "doom_prep" deadline. The cooldown is not set here. tick sees that
 * deadline pass, clears it, opens the "doom_zone" window and only then starts the cooldown. While
 * the zone lasts and the player is not silenced, MorpgDoom draws it and applies its effect.
 */
package ru.renvovia.mmorpg.core.ability.impl

import net.minecraft.core.particles.ParticleTypes
import net.minecraft.sounds.SoundEvents
import net.minecraft.world.entity.player.Player
import ru.renvovia.mmorpg.core.ability.IMorpgClass
import ru.renvovia.mmorpg.core.ability.abilityRemainingMs
import ru.renvovia.mmorpg.core.classsystem.MorpgClassFx
import ru.renvovia.mmorpg.core.classsystem.MorpgClassRuntime
import ru.renvovia.mmorpg.core.classsystem.MorpgDoom
import ru.renvovia.mmorpg.core.classsystem.MorpgStun
import ru.renvovia.mmorpg.core.data.MorpgPlayerData

/** Рок — 1.5 сек подготовки (игрок оглушён), затем зона на 15 сек (18 сек с талантом doom_sphere_of_horror). Кд 180 сек, с талантом doom_oblivion — 100 сек. */
internal class DoomAbility : IMorpgClass {
    override val classId = "doom"

    override fun activate(player: Player, data: MorpgPlayerData, now: Long): Boolean {
        val cd = data.getCooldownEnd("doom_zone")
        if (cd > now) { MorpgClassFx.showCooldown(player, cd - now); return false }
        // During preparation no cooldown exists yet, so this check is what blocks a second
        // activation.
        if (data.getActiveEnd("doom_prep") > now) { MorpgClassFx.status(player); return false }
        MorpgStun.apply(player, 1500L)
        data.setActiveEnd("doom_prep", now + 1500L)
        MorpgClassFx.play(player, ParticleTypes.f_123744_, 12, 0.5, 0.02, SoundEvents.f_11739_, 0.8f, 1.0f)
        MorpgClassFx.status(player)
        return true
    }

    override fun tick(player: Player, data: MorpgPlayerData, now: Long) {
        // Подготовка завершилась — открываем зону.
        val prep = data.getActiveEnd("doom_prep")
        // Clearing the deadline to Long.MIN_VALUE right after makes this transition run once per
        // activation; non-positive stored values are also ignored.
        if (prep != Long.MIN_VALUE && now >= prep && prep > 0L) {
            data.setActiveEnd("doom_prep", Long.MIN_VALUE)
            val dur = if (MorpgClassFx.talent(data, "doom_sphere_of_horror")) 18_000L else 15_000L
            val cd = if (MorpgClassFx.talent(data, "doom_oblivion")) 100_000L else 180_000L
            data.setActiveEnd("doom_zone", now + dur)
            // The cooldown counts from when the zone opens: an activation at t ends its cooldown
            // at about t+1500 plus the adjusted 180_000 or 100_000 ms.
            data.setCooldownEnd("doom_zone", now + MorpgClassFx.adjustCooldown(player, cd))
            MorpgClassFx.play(player, ParticleTypes.f_123756_, 28, 0.6, 0.03, SoundEvents.f_12563_, 0.8f, 1.0f)
            MorpgClassFx.status(player)
        }
        // The silence check comes after this, so silence pauses the zone's effect but its end time
        // keeps running down.
        if (data.getActiveEnd("doom_zone") <= now) return
        // Под немотой зона не действует.
        if (MorpgClassRuntime.isSilenced(player, now)) return
        // Визуал — каждый тик; действие зоны — раз в 20 тиков.
        MorpgDoom.renderZone(player, data)
        // The zone's effect runs only when f_19797_ is a multiple of 20, while renderZone above
        // runs on every call.
        if (player.f_19797_ % 20 != 0) return
        MorpgDoom.tickZone(player, data, now)
    }

    override fun getCooldownMs(data: MorpgPlayerData, now: Long): Long = abilityRemainingMs(data.getCooldownEnd("doom_zone"), now)
    override fun getActiveMs(data: MorpgPlayerData, now: Long): Long = abilityRemainingMs(data.getActiveEnd("doom_zone"), now)
}
