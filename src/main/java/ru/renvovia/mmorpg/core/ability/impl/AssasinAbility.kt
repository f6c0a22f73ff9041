/*
 * Implements the assasin class stealth ability with a timed active window and a cooldown, both
 * kept under the "assasin_stealth" key in MorpgPlayerData. activate starts stealth through
 * MorpgStealth and sets the "assasin_free_hit" mark. tick then keeps stealth up and strips aggro
 * from nearby mobs while the window lasts, and breaks stealth after it ends. The companion helpers
 * let other code ask whether stealth is active or clear mob targets directly.
 */
package ru.renvovia.mmorpg.core.ability.impl

import net.minecraft.core.particles.ParticleTypes
import net.minecraft.sounds.SoundEvents
import net.minecraft.world.entity.Mob
import net.minecraft.world.entity.player.Player
import ru.renvovia.mmorpg.core.ability.IMorpgClass
import ru.renvovia.mmorpg.core.ability.abilityRemainingMs
import ru.renvovia.mmorpg.core.classsystem.MorpgClassFx
import ru.renvovia.mmorpg.core.classsystem.MorpgStealth
import ru.renvovia.mmorpg.core.data.MorpgPlayerData

/** Убийца — скрытность на 6 сек (10 сек с талантом assasin_shadow), кд 60 сек; при активации ставит метку assasin_free_hit. */
internal class AssasinAbility : IMorpgClass {
    override val classId = "assasin"

    override fun activate(player: Player, data: MorpgPlayerData, now: Long): Boolean {
        val cd = data.getCooldownEnd("assasin_stealth")
        if (cd > now) { MorpgClassFx.showCooldown(player, cd - now); return false }
        // 6 or 10 seconds, depending on the assasin_shadow talent.
        val dur = if (MorpgClassFx.talent(data, "assasin_shadow")) 10_000L else 6_000L
        data.setActiveEnd("assasin_stealth", now + dur)
        data.setCooldownEnd("assasin_stealth", now + MorpgClassFx.adjustCooldown(player, 60_000L))
        data.setMark("assasin_free_hit", true)
        // Converts milliseconds to game ticks at 50 ms each: 6_000 ms gives 120 ticks and 10_000
        // ms gives 200; the floor of 1 keeps the duration positive.
        MorpgStealth.apply(player, (dur / 50L).toInt().coerceAtLeast(1))
        MorpgClassFx.play(player, ParticleTypes.f_123762_, 20, 0.6, 0.02, SoundEvents.f_11874_, 0.8f, 1.2f)
        MorpgClassFx.status(player)
        return true
    }

    override fun tick(player: Player, data: MorpgPlayerData, now: Long) {
        // Only the stored end time decides activity here; unlike isStealthActive, the class id is
        // not checked.
        val act = data.getActiveEnd("assasin_stealth") > now
        if (act) {
            // Поддерживаем скрытность и сбрасываем агро окрестных мобов.
            MorpgStealth.restore(player)
            // Runs on every active tick, so a mob that picks the player as a target again is reset
            // on the next call.
            clearNearbyMobTargets(player)
        } else if (data.getActiveEnd("assasin_stealth") != Long.MIN_VALUE) {
            // Скрытность закончилась — снимаем её.
            MorpgStealth.breakStealth(player)
        }
    }

    override fun getCooldownMs(data: MorpgPlayerData, now: Long): Long = abilityRemainingMs(data.getCooldownEnd("assasin_stealth"), now)
    override fun getActiveMs(data: MorpgPlayerData, now: Long): Long = abilityRemainingMs(data.getActiveEnd("assasin_stealth"), now)

    companion object {
        /** true, пока у игрока класса assasin активна скрытность. */
        fun isStealthActive(player: Player, data: MorpgPlayerData?, now: Long = System.currentTimeMillis()): Boolean {
            // Null data or any other class yields false; the class id comparison ignores case.
            if (data == null || !data.classId.equals("assasin", ignoreCase = true)) return false
            return data.getActiveEnd("assasin_stealth") > now
        }

        /** Сбрасывает цель у мобов в радиусе 32 блоков, которые нацелены на игрока. */
        fun clearNearbyMobTargets(player: Player) {
            // Expands the player's bounding box by 32 on every side, so the search area is a box,
            // not a sphere.
            val box = player.m_20191_().m_82400_(32.0)
            for (mob in player.m_9236_().m_45976_(Mob::class.java, box)) {
                // Identity comparison: only mobs whose current target is this exact player object
                // are reset; other targets are left alone.
                if (mob.m_5448_() === player) suppressTarget(mob)
            }
        }

        /** Сбрасывает цель, агрессию и навигацию моба. */
        fun suppressTarget(mob: Mob) {
            // Clears the target, then the aggressive flag, then stops navigation, so the mob does
            // not keep walking along a path toward the player.
            mob.m_6710_(null)
            mob.m_21561_(false)
            mob.m_21573_().m_26573_()
        }
    }
}
