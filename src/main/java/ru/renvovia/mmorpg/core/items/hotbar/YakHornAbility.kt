/*
 * Binds the YAK_HORN type to an ability whose activate is empty, so activating it changes no state
 * and sends nothing.
 */
package ru.renvovia.mmorpg.core.items.hotbar

import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.ItemStack
import ru.renvovia.mmorpg.core.data.MorpgPlayerData

/** Yak Horn. Activation has no effect. */
class YakHornAbility : IHotbarArtifactAbility {
    override fun getType() = HotbarArtifactType.YAK_HORN

    override fun activate(player: Player, stack: ItemStack, data: MorpgPlayerData, now: Long) {}
}
