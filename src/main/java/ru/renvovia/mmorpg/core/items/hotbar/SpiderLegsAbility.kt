/*
 * Binds SPIDER_LEGS to an ability whose activate and tickActive are both empty. tickActive is
 * overridden, so the active-window tick for this type does nothing.
 */
package ru.renvovia.mmorpg.core.items.hotbar

import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.ItemStack
import ru.renvovia.mmorpg.core.data.MorpgPlayerData

/** Spider Legs. Activation and active ticks have no effect. */
class SpiderLegsAbility : IHotbarArtifactAbility {
    override fun getType() = HotbarArtifactType.SPIDER_LEGS

    override fun activate(player: Player, stack: ItemStack, data: MorpgPlayerData, now: Long) {}
    override fun tickActive(player: Player, stack: ItemStack, data: MorpgPlayerData, endMs: Long, now: Long) {}
}
