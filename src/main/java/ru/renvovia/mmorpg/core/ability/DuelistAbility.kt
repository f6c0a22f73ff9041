/*
 * Implements the duelist dash. After cooldown and stamina checks, it launches the player
 * horizontally along the look direction and stores a DuelistDashState in DUELIST_DASHES;
 * tickDuelistDash then reads that state every tick to hit enemies along the path. The cooldown
 * lives under the key duelist_dash rather than the class id. The companion lets other code drop a
 * player's dash or push every dash end time forward.
 */
package ru.renvovia.mmorpg.core.ability

import net.minecraft.core.particles.ParticleTypes
import net.minecraft.sounds.SoundEvents
import net.minecraft.world.entity.player.Player
import net.minecraft.world.phys.Vec3

import ru.renvovia.mmorpg.core.classsystem.MorpgClassFx
import ru.renvovia.mmorpg.core.data.MorpgPlayerData
import ru.renvovia.mmorpg.core.stamina.MorpgStaminaSystem

internal class DuelistAbility : IMorpgClass {
    override val classId = "duelist"

    override fun activate(player: Player, data: MorpgPlayerData, now: Long): Boolean {
        val cdEnd = data.getCooldownEnd("duelist_dash")
        if (cdEnd > now) {
            MorpgClassFx.showCooldown(player, cdEnd - now); return false
        }
        // duelist_master halves both the stamina cost (400 to 200) and the base cooldown (10 000
        // to 5 000 ms).
        val cost = if (MorpgClassFx.talent(data, "duelist_master"))
            200.0 else 400.0
        val cd = if (MorpgClassFx.talent(data, "duelist_master"))
            5_000L else 10_000L
        // Stamina is spent before the cooldown is set; if consume returns false, no cooldown
        // starts and no dash happens.
        if (!MorpgStaminaSystem.consume(player, cost)) {
            MorpgClassFx.status(player); return false
        }
        data.setCooldownEnd("duelist_dash", now + MorpgClassFx.adjustCooldown(player, cd))
        if (MorpgClassFx.talent(data, "duelist_precise")) {
            data.setActiveEnd("duelist_empower", now + 1_500L)
        }
        val look = player.m_20154_().m_82541_()
        var horizontal = Vec3(look.f_82479_, 0.0, look.f_82481_)
        // A near-zero horizontal part (squared size below 1e-4) is replaced by (0, 0, 1), so the
        // scaling step always has a direction.
        if (horizontal.m_82556_() < 1.0e-4) horizontal = Vec3(0.0, 0.0, 1.0)
        horizontal = horizontal.m_82541_().m_82490_(2.0)
        player.m_20256_(Vec3(horizontal.f_82479_, 0.42, horizontal.f_82481_))
        player.f_19864_ = true
        // The dash window is 450 ms from activation, and lastPos starts at the launch position.
        DUELIST_DASHES[player.m_20148_()] = DuelistDashState(player.m_20182_(), now + 450L)
        MorpgClassFx.play(player, ParticleTypes.f_123766_, 16, 0.5, 0.02, SoundEvents.f_12317_, 0.8F, 1.0F)
        return true
    }

    override fun tick(player: Player, data: MorpgPlayerData, now: Long) {
        tickDuelistDash(player, data, now)
    }

    override fun getCooldownMs(data: MorpgPlayerData, now: Long) = abilityRemainingMs(data.getCooldownEnd("duelist_dash"), now)

    companion object {
        fun clearDash(player: Player) {
            DUELIST_DASHES.remove(player.m_20148_())
        }

        // Non-positive deltas are ignored; e.g. a 300 ms shift moves an end of now+450 to now+750.
        fun shiftDashTimes(deltaMs: Long) {
            if (deltaMs <= 0L) return
            DUELIST_DASHES.values.forEach { it.endTime += deltaMs }
        }
    }
}
