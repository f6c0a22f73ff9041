/*
 * Implements the artas class ability, a timed form that raises the attack-damage attribute while
 * it lasts. activate checks the shared "artas_form" cooldown, stores the form's end time and
 * cooldown in MorpgPlayerData, and seeds the last-tick and last-effect timestamps held per player
 * UUID in MorpgClassRuntime. tick runs repeatedly and rebuilds the ARTAS_DMG_UUID modifier from
 * the current talents and strength. It also drops the modifier once the form ends or the player is
 * silenced. releaseDamage lets other code remove that modifier outside tick.
 */
package ru.renvovia.mmorpg.core.ability.impl

import kotlin.math.round
import net.minecraft.core.particles.ParticleTypes
import net.minecraft.sounds.SoundEvents
import net.minecraft.world.effect.MobEffectInstance
import net.minecraft.world.effect.MobEffects
import net.minecraft.world.entity.ai.attributes.AttributeModifier
import net.minecraft.world.entity.ai.attributes.Attributes
import net.minecraft.world.entity.player.Player
import ru.renvovia.mmorpg.core.ability.IMorpgClass
import ru.renvovia.mmorpg.core.ability.abilityRemainingMs
import ru.renvovia.mmorpg.core.classsystem.MorpgClassFx
import ru.renvovia.mmorpg.core.classsystem.MorpgClassRuntime
import ru.renvovia.mmorpg.core.classsystem.MorpgVfx
import ru.renvovia.mmorpg.core.data.MorpgPlayerData

/** Артас — «форма» на 35 сек (талант artas_winter продлевает по effEnd), кд 150 сек: пока форма активна, урон атаки умножается. */
internal class ArtasAbility : IMorpgClass {
    override val classId = "artas"

    /**
     * Returns false without changing state while the cooldown is running, so only a successful
     * call starts the form and the cooldown.
     */
    override fun activate(player: Player, data: MorpgPlayerData, now: Long): Boolean {
        val cd = data.getCooldownEnd("artas_form")
        if (cd > now) { MorpgClassFx.showCooldown(player, cd - now); return false }
        val dur = if (MorpgClassFx.talent(data, "artas_winter")) {
            // With artas_winter the length grows by effEnd/12 seconds and never falls below 35.
            // For example, effEnd 60 gives 35+5 = 40, so 40_000 ms, while effEnd -120 gives 25,
            // which maxOf raises back to 35.
            maxOf(35L, round(35.0 + data.effEnd() / 12.0).toLong()) * 1000L
        } else 35_000L
        data.setActiveEnd("artas_form", now + dur)
        MorpgClassRuntime.setArtasLastTick(player.m_20148_(), now)
        // Seeding the effect timestamp with now means tick's first ambient burst waits a full
        // second after the activation burst.
        MorpgClassRuntime.setArtasLastFx(player.m_20148_(), now)
        data.setCooldownEnd("artas_form", now + MorpgClassFx.adjustCooldown(player, 150_000L))
        MorpgClassFx.play(player, ParticleTypes.f_123745_, 40, 0.6, 0.08, SoundEvents.f_11736_, 0.8f, 1.1f)
        MorpgVfx.artasForm(player)
        MorpgClassFx.status(player)
        return true
    }

    /**
     * Damage bonus is recomputed on every call, so talent or stat changes take effect on the next
     * tick.
     */
    override fun tick(player: Player, data: MorpgPlayerData, now: Long) {
        val atk = player.m_21051_(Attributes.f_22281_)
        val formActive = data.getActiveEnd("artas_form") > now && !MorpgClassRuntime.isSilenced(player, now)
        // Всегда снимаем наш модификатор, затем вешаем заново, если форма активна.
        atk?.m_22120_(ARTAS_DMG_UUID)
        // Removal before this check means the bonus vanishes on the first tick after the form
        // expires or silence begins, and at most one modifier with this UUID is ever present.
        if (!formActive) return
        // Example: with artas_weapon and effStr 50 the multiplier is 1.5+0.1+0.2 = 1.8, stored as
        // +0.8 under MULTIPLY_TOTAL.
        val mult = 1.5 + (if (MorpgClassFx.talent(data, "artas_weapon")) 0.1 else 0.0) + data.effStr() * 0.004
        atk?.m_22118_(
            AttributeModifier(ARTAS_DMG_UUID, "mmorpg_artas_dmg", mult - 1.0, AttributeModifier.Operation.MULTIPLY_TOTAL)
        )
        if (MorpgClassFx.talent(data, "artas_burya")) {
            player.m_7292_(MobEffectInstance(MobEffects.f_19596_, 30, 0, true, false, true))
        }
        // Эффекты формы — не чаще раза в секунду.
        val lastFx = MorpgClassRuntime.artasLastFx(player.m_20148_())
        // A value of 0 means no timestamp was stored for this player, so effects play at once.
        if (lastFx == 0L || now - lastFx >= 1000L) {
            MorpgClassFx.play(player, ParticleTypes.f_123745_, 18, 0.4, 0.02, SoundEvents.f_12404_, 0.6f, 1.2f)
            MorpgClassRuntime.setArtasLastFx(player.m_20148_(), now)
        }
    }

    override fun getCooldownMs(data: MorpgPlayerData, now: Long): Long = abilityRemainingMs(data.getCooldownEnd("artas_form"), now)
    override fun getActiveMs(data: MorpgPlayerData, now: Long): Long = abilityRemainingMs(data.getActiveEnd("artas_form"), now)

    companion object {
        /** Снимает наш модификатор урона. */
        fun releaseDamage(player: Player) {
            // Removes the modifier whether or not the form is active.
            player.m_21051_(Attributes.f_22281_)?.m_22120_(ARTAS_DMG_UUID)
        }
    }
}
