/*
 * Stealth comes from three sources: the assassin stealth timer, an active shadow amulet, and the
 * illusionist leap timer. isStealthed reports true if any of them is live. apply and restore pass
 * true to m_6842_ and add a quiet effect. breakStealth ends the sources and undoes both.
 */
package ru.renvovia.mmorpg.core.classsystem

import net.minecraft.world.effect.MobEffectInstance
import net.minecraft.world.effect.MobEffects
import net.minecraft.world.entity.player.Player

import ru.renvovia.mmorpg.core.data.MorpgCapabilities
import ru.renvovia.mmorpg.core.items.hotbar.HotbarAbilities
import ru.renvovia.mmorpg.core.items.hotbar.HotbarArtifactType

object MorpgStealth {

    fun isStealthed(player: Player): Boolean {
        val data = MorpgCapabilities.get(player) ?: return false
        val now = System.currentTimeMillis()
        // The timers hold absolute end times, so an ended or cleared timer holds a value at or
        // below now.
        if (data.getActiveEnd("assasin_stealth") > now) return true
        if (HotbarAbilities.isActive(player, HotbarArtifactType.SHADOW_AMULET)) return true
        if (data.getActiveEnd("illusionist_leap") > now) return true
        return false
    }

    fun apply(player: Player, ticks: Int) {
        if (ticks <= 0) return
        player.m_6842_(true)
        // The effect is added with ambient, particles and icon all off.
        player.m_7292_(MobEffectInstance(MobEffects.f_19609_, ticks, 0, false, false, false))
    }

    fun restore(player: Player) {
        if (!isStealthed(player)) return
        player.m_6842_(true)
        if (!player.m_21023_(MobEffects.f_19609_)) {
            // A 10-tick effect is added only when none is present, so a longer one is never cut
            // short.
            player.m_7292_(MobEffectInstance(MobEffects.f_19609_, 10, 0, false, false, false))
        }
    }

    fun breakStealth(player: Player, keepAssassinFreeHit: Boolean = false) {
        val data = MorpgCapabilities.get(player) ?: return
        val now = System.currentTimeMillis()
        if (!keepAssassinFreeHit && data.getActiveEnd("assasin_stealth") > now) {
            // Long.MIN_VALUE marks the timer as ended; breaking assassin stealth also clears the
            // free-hit mark.
            data.setActiveEnd("assasin_stealth", Long.MIN_VALUE)
            data.setMark("assasin_free_hit", false)
        }
        if (HotbarAbilities.isActive(player, HotbarArtifactType.SHADOW_AMULET)) {
            HotbarAbilities.endShadow(player)
        }
        if (data.getActiveEnd("illusionist_leap") > now) {
            data.setActiveEnd("illusionist_leap", Long.MIN_VALUE)
        }
        // With keepAssassinFreeHit set, a running assassin stealth keeps the effect and flag even
        // though the amulet and leap end.
        if (!keepAssassinFreeHit || data.getActiveEnd("assasin_stealth") <= now) {
            player.m_21195_(MobEffects.f_19609_)
            player.m_6842_(false)
        }
    }
}
