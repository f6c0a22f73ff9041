/*
 * Implements the vampire class ability: activate opens a vampire_blood window, starts its
 * cooldown, clears stun through MorpgStun and strips matching mob effects. Every tick is handed to
 * MorpgVampire whether or not the window is open.
 */
package ru.renvovia.mmorpg.core.ability.impl

import net.minecraft.core.particles.ParticleTypes
import net.minecraft.sounds.SoundEvents
import net.minecraft.world.effect.MobEffect
import net.minecraft.world.entity.player.Player
import ru.renvovia.mmorpg.core.ability.IMorpgClass
import ru.renvovia.mmorpg.core.ability.abilityRemainingMs
import ru.renvovia.mmorpg.core.classsystem.MorpgClassFx
import ru.renvovia.mmorpg.core.classsystem.MorpgStun
import ru.renvovia.mmorpg.core.classsystem.MorpgVampire
import ru.renvovia.mmorpg.core.data.MorpgPlayerData

class VampireAbility : IMorpgClass {
    override val classId = "vampire"

    override fun activate(player: Player, data: MorpgPlayerData, now: Long): Boolean {
        // An unexpired cooldown shows the remaining time and returns false, with nothing cleared
        // or written.
        data.getCooldownEnd("vampire_blood").let { if (it > now) { MorpgClassFx.showCooldown(player, it - now); return false } }
        // The two talents change the timings independently: the window is 6000 ms with
        // vampire_duration, else 4000; the cooldown base is 24000 with vampire_cooldown, else
        // 32000, then adjustCooldown is applied.
        val duration = if (MorpgClassFx.talent(data, "vampire_duration")) 6_000L else 4_000L
        data.setActiveEnd("vampire_blood", now + duration)
        val cd = if (MorpgClassFx.talent(data, "vampire_cooldown")) 24_000L else 32_000L
        data.setCooldownEnd("vampire_blood", now + MorpgClassFx.adjustCooldown(player, cd))
        MorpgStun.clear(player)
        // Снятие всех неблагоприятных эффектов.
        val toRemove = ArrayList<MobEffect>()
        for (inst in player.m_21220_()) if (!inst.m_19544_().m_19486_()) toRemove.add(inst.m_19544_())
        for (e in toRemove) player.m_21195_(e)
        MorpgClassFx.play(player, ParticleTypes.f_123746_, 30, 0.6, 0.05, SoundEvents.f_11736_, 0.8f, 1.1f)
        MorpgClassFx.status(player)
        return true
    }

    override fun tick(player: Player, data: MorpgPlayerData, now: Long) {
        MorpgVampire.tick(player, data, now)
    }

    override fun getCooldownMs(data: MorpgPlayerData, now: Long) = data.getCooldownEnd("vampire_blood").abilityRemainingMs(now)
    override fun getActiveMs(data: MorpgPlayerData, now: Long)   = data.getActiveEnd("vampire_blood").abilityRemainingMs(now)
}
