/*
 * Implements the butcher class toggle ability. activate flips the "butcher_toggle" mark behind a
 * short cooldown and arms or clears the "butcher_pulse" timer. While the mark is set, tick fires a
 * pulse at most every 500 ms: it damages every enemy in a box around the player with
 * MorpgDamage.magic, then charges the player a share of the base damage. Talents change the
 * radius, damage, the bonus against weakened targets, and the self-damage share.
 */
package ru.renvovia.mmorpg.core.ability.impl

import kotlin.math.max
import net.minecraft.core.particles.ParticleTypes
import net.minecraft.network.chat.Component
import net.minecraft.sounds.SoundEvents
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.player.Player
import ru.renvovia.mmorpg.core.ability.IMorpgClass
import ru.renvovia.mmorpg.core.ability.abilityRemainingMs
import ru.renvovia.mmorpg.core.classsystem.MorpgClassFx
import ru.renvovia.mmorpg.core.classsystem.MorpgVfx
import ru.renvovia.mmorpg.core.combat.MorpgDamage
import ru.renvovia.mmorpg.core.data.MorpgPlayerData

/** Мясник — переключаемая зона: пока включена, каждые 0.5 сек бьёт врагов по площади и наносит самоурон. Талант butcher_bath увеличивает радиус на 3. */
internal class ButcherAbility : IMorpgClass {
    override val classId = "butcher"

    override fun activate(player: Player, data: MorpgPlayerData, now: Long): Boolean {
        val cd = data.getCooldownEnd("butcher_zone")
        if (cd > now) { MorpgClassFx.showCooldown(player, cd - now); return false }
        val on = !data.hasMark("butcher_toggle")
        data.setMark("butcher_toggle", on)
        // The 2-second cooldown applies to both switching on and switching off, which limits how
        // fast the zone can be toggled.
        data.setCooldownEnd("butcher_zone", now + MorpgClassFx.adjustCooldown(player, 2_000L))
        // Включение — первый импульс на ближайшем тике; выключение сбрасывает таймер импульса.
        if (on) data.setActiveEnd("butcher_pulse", now) else data.setActiveEnd("butcher_pulse", Long.MIN_VALUE)
        MorpgClassFx.play(player, ParticleTypes.f_123798_, if (on) 24 else 12, 0.7, 0.03, if (on) SoundEvents.f_11772_ else SoundEvents.f_11937_, 0.8f, if (on) 0.8f else 1.1f)
        player.m_5661_(
            Component.m_237115_(if (on) "message.dispersion.ability.enabled" else "message.dispersion.ability.disabled"),
            false,
        )
        return true
    }

    override fun tick(player: Player, data: MorpgPlayerData, now: Long) {
        if (!data.hasMark("butcher_toggle")) return
        // The pulse timer doubles as a rate limit; an end set to now by activate lets the next
        // tick pulse at once.
        if (data.getActiveEnd("butcher_pulse") > now) return
        data.setActiveEnd("butcher_pulse", now + 500L)  // раз в 0.5с

        val radius = 4.0 + (if (MorpgClassFx.talent(data, "butcher_bath")) 3.0 else 0.0)
        // Example: effStr 100 gives 6+4 = 10 with butcher_toxic, otherwise 6+1 = 7.
        val baseDmg = if (MorpgClassFx.talent(data, "butcher_toxic")) 6f + data.effStr().toFloat() * 0.04f else 6f + data.effStr().toFloat() * 0.01f
        val executioner = MorpgClassFx.talent(data, "butcher_executioner")
        for (ent in player.m_9236_().m_45976_(LivingEntity::class.java, player.m_20191_().m_82400_(radius))) {
            if (!MorpgClassFx.isEnemy(player, ent)) continue
            var dmg = baseDmg
            // The max-health check avoids treating a zero-max-health entity as weakened; a
            // 7-damage hit on a target below 30% health becomes 8.4.
            if (executioner && ent.m_21233_() > 0f && ent.m_21223_() < ent.m_21233_() * 0.3f) dmg *= 1.2f
            ent.m_6469_(MorpgDamage.magic(player.m_9236_(), "butcher_zone", player), dmg)
        }
        // самоурон — доля от baseDmg; талант butcher_field снижает её до 0.3 (вместо 0.45).
        val selfRatio = if (MorpgClassFx.talent(data, "butcher_field")) 0.3f else 0.45f
        // Example: baseDmg 7 with the default 0.45 share costs 3.15 health per pulse, or 2.1 with
        // butcher_field.
        val selfDmg = (baseDmg * selfRatio.coerceAtLeast(0f))
        if (selfDmg > 0f && player.m_21223_() > 1f) {
            // Self-damage sets health directly and never drops it below 1, and it is skipped once
            // health is already at or below 1, so the zone cannot kill its user.
            player.m_21153_(max(1f, player.m_21223_() - selfDmg))
        }
        MorpgVfx.butcherPulse(player, radius)
    }

    override fun getCooldownMs(data: MorpgPlayerData, now: Long): Long = abilityRemainingMs(data.getCooldownEnd("butcher_zone"), now)
}
