/*
 * Provides the admin class, whose activation leaves the player and data unchanged.
 */
package ru.renvovia.mmorpg.core.ability.impl

import net.minecraft.world.entity.player.Player
import ru.renvovia.mmorpg.core.ability.IMorpgClass
import ru.renvovia.mmorpg.core.data.MorpgPlayerData

class AdminAbility : IMorpgClass {
    override val classId = "admin"

    override fun activate(player: Player, data: MorpgPlayerData, now: Long): Boolean {
        // Returns true without any checks, so every activation succeeds.
        return true
    }
}
