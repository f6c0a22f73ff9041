/*
 * Adapts the illusionist to the class interface. activate() and tick() are handed to
 * MorpgIllusionist, and incoming damage is cancelled during a leap or by a successful evade. The
 * cooldown shown is the "illusionist_leap" end.
 */
package ru.renvovia.mmorpg.core.ability.impl

import net.minecraft.world.damagesource.DamageSource
import net.minecraft.world.entity.player.Player

import ru.renvovia.mmorpg.core.ability.IMorpgClass
import ru.renvovia.mmorpg.core.ability.abilityRemainingMs
import ru.renvovia.mmorpg.core.classsystem.MorpgIllusionist
import ru.renvovia.mmorpg.core.data.MorpgCapabilities
import ru.renvovia.mmorpg.core.data.MorpgPlayerData

class IllusionistAbility : IMorpgClass {
    override val classId = "illusionist"

    override fun activate(player: Player, data: MorpgPlayerData, now: Long) =
        MorpgIllusionist.activate(player, data, now)

    override fun tick(player: Player, data: MorpgPlayerData, now: Long) {
        MorpgIllusionist.tick(player, data, now)
    }

    override fun modifyIncomingDamage(victim: Player, source: DamageSource, amount: Double): Double {
        // Checked before the capability lookup, so leap invulnerability holds even when the victim
        // has no MorpgPlayerData.
        if (MorpgIllusionist.isLeapInvulnerable(victim)) return 0.0
        // Without data no evade can be tried, and the damage passes unchanged.
        val data = MorpgCapabilities.get(victim) ?: return amount
        return if (MorpgIllusionist.tryEvade(victim, data, source)) 0.0 else amount
    }

    override fun getCooldownMs(data: MorpgPlayerData, now: Long) =
        abilityRemainingMs(data.getCooldownEnd("illusionist_leap"), now)
}
