/*
 * Activation does nothing; the artifact works only through the interface defaults, which read
 * MANTLE's HotbarItemSpec values for dodge, crit and ignore-dodge.
 */
package ru.renvovia.mmorpg.core.items.hotbar

import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.ItemStack
import ru.renvovia.mmorpg.core.data.MorpgPlayerData

class MantleAbility : IHotbarArtifactAbility {

    private val type = HotbarArtifactType.MANTLE

    override fun getType() = type

    override fun activate(player: Player, stack: ItemStack, data: MorpgPlayerData, now: Long) {
    }
}
