/*
 * Hooks the Forge anvil update: when ItemRaritySystem can merge the two inputs, the merged stack
 * becomes the output and the level cost follows its rarity.
 */
package ru.renvovia.mmorpg.core.anvil

import net.minecraftforge.event.AnvilUpdateEvent
import net.minecraftforge.eventbus.api.SubscribeEvent
import net.minecraftforge.fml.common.Mod
import ru.renvovia.mmorpg.core.rarity.ItemRaritySystem

/**
 * Наковальня: слияние предметов через ItemRaritySystem.
 */
@Mod.EventBusSubscriber(modid = "dispersion", bus = Mod.EventBusSubscriber.Bus.FORGE)
object RarityMerge {

    /** Стоимость объединения по редкости результата. */
    private fun cost(rarityId: String?): Int = when (rarityId) {
        "rare" -> 10
        "epic" -> 15
        "mythic" -> 25
        "legendary" -> 20
        else -> 5
    }

    @JvmStatic
    @SubscribeEvent
    fun onAnvil(event: AnvilUpdateEvent) {
        // A null merge returns before the event is touched; unknown or null rarity costs 5.
        val merged = ItemRaritySystem.mergeForAnvil(event.left, event.right) ?: return
        event.output = merged
        event.cost = cost(ItemRaritySystem.rarityIdOf(merged))
        event.materialCost = 1
    }
}
