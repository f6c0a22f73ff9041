/*
 * Activation does nothing; the class reports RETRIBUTION_BLADE as its type, so all behaviour comes
 * from that type's spec through the interface defaults.
 */
package ru.renvovia.mmorpg.core.items.hotbar

import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.ItemStack
import ru.renvovia.mmorpg.core.data.MorpgPlayerData

class RetributionEyeAbility : IHotbarArtifactAbility {

    private val type = HotbarArtifactType.RETRIBUTION_BLADE

    override fun getType() = type

    override fun activate(player: Player, stack: ItemStack, data: MorpgPlayerData, now: Long) = Unit
}
