/*
 * Ability for HotbarArtifactType.FAIRY_TAIL in which activate and tickPassive both return at once.
 * tickActive is not overridden, so it keeps whatever IHotbarArtifactAbility provides.
 */
package ru.renvovia.mmorpg.core.items.hotbar

import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.ItemStack
import ru.renvovia.mmorpg.core.data.MorpgPlayerData

/** Хвост феи: активация и пассив здесь пустые. */
class FairyTailAbility : IHotbarArtifactAbility {
    override fun getType() = HotbarArtifactType.FAIRY_TAIL
    override fun activate(player: Player, stack: ItemStack, data: MorpgPlayerData, now: Long) {
    }

    override fun tickPassive(player: Player, stack: ItemStack, data: MorpgPlayerData, now: Long) {
    }
}
