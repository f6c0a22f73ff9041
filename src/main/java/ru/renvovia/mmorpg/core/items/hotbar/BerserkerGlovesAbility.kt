/*
 * Supplies the IHotbarArtifactAbility for HotbarArtifactType.BERSERKER_GLOVES, in which activate
 * and tickActive both return without touching the player, the stack or the data, so activating it
 * changes no state in this class.
 */
package ru.renvovia.mmorpg.core.items.hotbar

import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.ItemStack
import ru.renvovia.mmorpg.core.data.MorpgPlayerData

/** Берсерк-перчатки: активируемый артефакт, сама способность здесь пустая. */
class BerserkerGlovesAbility : IHotbarArtifactAbility {
    override fun getType() = HotbarArtifactType.BERSERKER_GLOVES
    override fun activate(player: Player, stack: ItemStack, data: MorpgPlayerData, now: Long) {
    }

    override fun tickActive(player: Player, stack: ItemStack, data: MorpgPlayerData, endMs: Long, now: Long) {}
}
