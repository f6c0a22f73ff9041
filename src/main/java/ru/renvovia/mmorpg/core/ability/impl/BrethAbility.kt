/*
 * Implements the breth class form ability: activate checks the "breth_hellfire" cooldown, then
 * stores the form's end time and cooldown, shaped by the breth_hate and breth_stride talents. It
 * also plays activation effects through MorpgClassFx and MorpgVfx. tick only re-applies a short
 * mob effect on a fixed world-time cadence. The remaining cooldown and active time are read back
 * from the same key.
 */
package ru.renvovia.mmorpg.core.ability.impl

import kotlin.math.roundToLong
import net.minecraft.core.particles.ParticleTypes
import net.minecraft.sounds.SoundEvents
import net.minecraft.world.effect.MobEffectInstance
import net.minecraft.world.effect.MobEffects
import net.minecraft.world.entity.player.Player
import ru.renvovia.mmorpg.core.ability.IMorpgClass
import ru.renvovia.mmorpg.core.ability.abilityRemainingMs
import ru.renvovia.mmorpg.core.classsystem.MorpgClassFx
import ru.renvovia.mmorpg.core.classsystem.MorpgVfx
import ru.renvovia.mmorpg.core.data.MorpgPlayerData

/** Бреф — форма на 10 сек, кд 60 сек. Талант breth_hate продлевает форму по effAgi (не больше 60 сек), breth_stride сокращает кд на 15 сек. */
internal class BrethAbility : IMorpgClass {
    override val classId = "breth"

    override fun activate(player: Player, data: MorpgPlayerData, now: Long): Boolean {
        val cd = data.getCooldownEnd("breth_hellfire")
        if (cd > now) { MorpgClassFx.showCooldown(player, cd - now); return false }
        val dur = if (MorpgClassFx.talent(data, "breth_hate")) {
            // Example: effAgi 100 gives extra 20, so 30 seconds in total. effAgi 500 would give
            // 70, capped to 60. A negative effAgi such as -300 gives -10, raised to the 10-second
            // floor.
            val extra = 10.0 + data.effAgi() / 10.0
            (10.0 + extra).coerceAtMost(60.0).roundToLong().coerceAtLeast(10L) * 1000L
        } else 10_000L
        data.setActiveEnd("breth_hellfire", now + dur)
        var cdMs = 60_000L
        // With breth_stride the base cooldown becomes 45_000 ms before adjustCooldown is applied.
        if (MorpgClassFx.talent(data, "breth_stride")) cdMs -= 15_000L
        data.setCooldownEnd("breth_hellfire", now + MorpgClassFx.adjustCooldown(player, cdMs))
        MorpgClassFx.play(player, ParticleTypes.f_123744_, 30, 0.6, 0.03, SoundEvents.f_11705_, 0.9f, 1.0f)
        MorpgVfx.brethForm(player)
        MorpgClassFx.status(player)
        return true
    }

    override fun tick(player: Player, data: MorpgPlayerData, now: Long) {
        // Обновляем эффект раз в 20 тиков мира.
        if (player.m_9236_().m_46467_() % 20L != 0L) return
        // A 40-tick effect refreshed every 20 ticks overlaps its own renewal, so it does not lapse
        // between refreshes; the flags mark it ambient, hide particles and show the icon.
        player.m_7292_(MobEffectInstance(MobEffects.f_19607_, 40, 0, true, false, true))
    }

    override fun getCooldownMs(data: MorpgPlayerData, now: Long): Long = abilityRemainingMs(data.getCooldownEnd("breth_hellfire"), now)
    override fun getActiveMs(data: MorpgPlayerData, now: Long): Long = abilityRemainingMs(data.getActiveEnd("breth_hellfire"), now)
}
