/*
 * Runs the druid's shapeshift in two stages. activate() stuns the druid and opens a 2000 ms
 * "druid_prep" window. tick() then starts the form once that window has passed, ends the form when
 * its "druid_form" time runs out, and reapplies the form's effects while it lasts. Both methods
 * read and write the same end times in MorpgPlayerData, where Long.MIN_VALUE marks a time as
 * cleared. radial() sends menu actions to pet follow and aggro toggles, or to activate().
 */
package ru.renvovia.mmorpg.core.ability.impl

import net.minecraft.core.particles.ParticleTypes
import net.minecraft.network.chat.Component
import net.minecraft.sounds.SoundEvents
import net.minecraft.world.entity.player.Player

import ru.renvovia.mmorpg.core.ability.IMorpgClass
import ru.renvovia.mmorpg.core.ability.abilityRemainingMs
import ru.renvovia.mmorpg.core.classsystem.MorpgClassFx
import ru.renvovia.mmorpg.core.classsystem.MorpgClassRuntime
import ru.renvovia.mmorpg.core.classsystem.MorpgDruid
import ru.renvovia.mmorpg.core.classsystem.MorpgStun
import ru.renvovia.mmorpg.core.data.MorpgPlayerData

class DruidAbility : IMorpgClass {
    override val classId = "druid"

    override fun activate(player: Player, data: MorpgPlayerData, now: Long): Boolean {
        val cdEnd = data.getCooldownEnd("druid_form")
        if (cdEnd > now) {
            MorpgClassFx.showCooldown(player, cdEnd - now)
            return false
        }
        // Blocks a second press while preparation is running; tick() resets druid_prep to
        // Long.MIN_VALUE once it expires, so only an open window is rejected here.
        if (data.getActiveEnd("druid_prep") > now) {
            MorpgClassFx.status(player)
            return false
        }
        // The druid is stunned while preparing the form; the form itself starts in tick()
        MorpgStun.apply(player, 2000L)
        data.setActiveEnd("druid_prep", now + 2000L)
        MorpgClassFx.play(player, ParticleTypes.f_123748_, 10, 0.5, 0.02, SoundEvents.f_11739_, 0.8f, 1.0f)
        MorpgClassFx.status(player)
        return true
    }

    /**
     * Returns false for an unknown action; every known action returns true, except "form", which
     * returns whatever activate() returns.
     */
    fun radial(player: Player, data: MorpgPlayerData, now: Long, actionId: String): Boolean {
        return when (actionId.lowercase()) {
            "expand", "follow" -> {
                val expanded = MorpgDruid.toggleFollow(player, data)
                player.m_5661_(Component.m_237115_(
                    if (expanded) "message.dispersion.druid.follow_expanded" else "message.dispersion.druid.follow_contracted"
                ), false)
                true
            }
            "aggro", "deaggro" -> {
                // Read before toggling so the message describes the earlier state: pets that were
                // already attacking are reported as stopped, otherwise the toggle's result picks
                // between attacking and no target.
                val attacking = MorpgDruid.petsAggroed(player)
                val on = MorpgDruid.toggleAggro(player)
                val key = when {
                    attacking -> "message.dispersion.druid.pets_stopped"
                    on -> "message.dispersion.druid.pets_attacking"
                    else -> "message.dispersion.druid.no_pet_target"
                }
                player.m_5661_(Component.m_237115_(key), false)
                true
            }
            "form", "transform" -> activate(player, data, now)
            else -> false
        }
    }

    override fun tick(player: Player, data: MorpgPlayerData, now: Long) {
        val prep = data.getActiveEnd("druid_prep")
        // Starts the form at the first tick at or after the prep end. The cooldown begins here, so
        // with 75000 ms before adjustment it overlaps the 20000 or 25000 ms form.
        if (prep != Long.MIN_VALUE && now >= prep) {
            data.setActiveEnd("druid_prep", Long.MIN_VALUE)
            val duration = if (MorpgClassFx.talent(data, "druid_stable_form")) 25000L else 20000L
            data.setActiveEnd("druid_form", now + duration)
            data.setCooldownEnd("druid_form", now + MorpgClassFx.adjustCooldown(player, 75000L))
            MorpgDruid.startForm(player, data, now)
        }
        val form = data.getActiveEnd("druid_form")
        // The end is handled only for a real, positive end time, and the marker is cleared first,
        // so endForm runs once.
        if (form != Long.MIN_VALUE && now >= form && form > 0) {
            data.setActiveEnd("druid_form", Long.MIN_VALUE)
            MorpgDruid.endForm(player, data)
        }
        // Runs on every tick while the form lasts: a silence removes the form's modifiers, and
        // they are reapplied on each tick with no silence.
        if (data.getActiveEnd("druid_form") > now) {
            MorpgDruid.ensureFormVisual(player, data, now)
            if (MorpgClassRuntime.isSilenced(player, now)) MorpgDruid.stripFormModifiers(player)
            else MorpgDruid.reapplyForm(player)
        }
    }

    override fun getCooldownMs(data: MorpgPlayerData, now: Long) =
        abilityRemainingMs(data.getCooldownEnd("druid_form"), now)

    override fun getActiveMs(data: MorpgPlayerData, now: Long) =
        abilityRemainingMs(data.getActiveEnd("druid_form"), now)
}
