/*
 * Adapts MorpgSlasher's functions to IMorpgClass for the slasher class id, resolving the Player
 * from data.player() where one is needed.
 */
package ru.renvovia.mmorpg.core.ability

import net.minecraft.world.entity.player.Player
import ru.renvovia.mmorpg.core.classsystem.MorpgSlasher
import ru.renvovia.mmorpg.core.data.MorpgPlayerData

class SlasherAbility : IMorpgClass {
    override val classId = "slasher"

    override fun activate(player: Player, data: MorpgPlayerData, now: Long): Boolean =
        MorpgSlasher.activate(player, data, now)

    override fun tick(player: Player, data: MorpgPlayerData, now: Long) {
        MorpgSlasher.tick(player, data, now)
    }

    /**
     * Reports the longer of the two cooldowns; for example, slash 1200 and trance 8000 gives 8000.
     */
    override fun getCooldownMs(data: MorpgPlayerData, now: Long): Long =
        MorpgSlasher.slashCooldownMs(playerFrom(data), now).coerceAtLeast(
            MorpgSlasher.tranceCooldownMs(playerFrom(data), now),
        )

    override fun getActiveMs(data: MorpgPlayerData, now: Long): Long =
        MorpgSlasher.tranceActiveMs(playerFrom(data), now)

    private fun playerFrom(data: MorpgPlayerData): Player = data.player()
}
