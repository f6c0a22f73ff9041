/*
 * Hands activation and ticking to MorpgTitan, and reports the remaining cooldown and active time
 * from the player's "titan_form" timers.
 */
package ru.renvovia.mmorpg.core.ability.impl

import net.minecraft.world.entity.player.Player

import ru.renvovia.mmorpg.core.ability.IMorpgClass
import ru.renvovia.mmorpg.core.ability.abilityRemainingMs
import ru.renvovia.mmorpg.core.classsystem.MorpgTitan
import ru.renvovia.mmorpg.core.data.MorpgPlayerData

/** Трансформация Титана — логика в [MorpgTitan]. */
class TitanAbility : IMorpgClass {

    override val classId = "titan"

    override fun activate(player: Player, data: MorpgPlayerData, now: Long): Boolean {
        return MorpgTitan.activate(player, data, now)
    }

    override fun tick(player: Player, data: MorpgPlayerData, now: Long) {
        MorpgTitan.tick(player, data, now)
    }

    /**
     * Both getters read the same key from separate cooldown and active tables.
     */
    override fun getCooldownMs(data: MorpgPlayerData, now: Long): Long =
        abilityRemainingMs(data.getCooldownEnd("titan_form"), now)

    override fun getActiveMs(data: MorpgPlayerData, now: Long): Long =
        abilityRemainingMs(data.getActiveEnd("titan_form"), now)
}
