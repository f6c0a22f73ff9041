/*
 * Removes the enchantments f_44987_ and f_44982_ from any anvil result and raises the price, using
 * EnchantmentHelper's check and strip, and refuses the vanilla merge of a right input that carries
 * them.
 */
package ru.renvovia.mmorpg.core.enchant

import kotlin.jvm.JvmStatic

import net.minecraftforge.event.AnvilUpdateEvent
import net.minecraftforge.eventbus.api.SubscribeEvent
import net.minecraftforge.fml.common.Mod

/**
 * Если в результат наковальни попали Fortune или Looting, убираем их и поднимаем
 * стоимость не ниже 40. Итог: Fortune/Looting нельзя получить «слиянием».
 */
@Mod.EventBusSubscriber(modid = "dispersion", bus = Mod.EventBusSubscriber.Bus.FORGE)
object AnvilFortuneGuard {

    @SubscribeEvent
    @JvmStatic
    fun onAnvil(event: AnvilUpdateEvent) {
        val output = event.output ?: return
        // Vanilla merges only after this event, when no handler set an output, so a Fortune or
        // Looting book or item on the right is refused there: the merge can't carry it over.
        if (output.isEmpty && EnchantmentHelper.hasFortuneOrLooting(event.right)) {
            event.isCanceled = true
            return
        }
        if (EnchantmentHelper.hasFortuneOrLooting(output)) {
            EnchantmentHelper.stripFortuneOrLooting(output)
            event.output = output
            // The cost rises by 10 and is at least 40, so 12 becomes 40 and 35 becomes 45.
            event.cost = (event.cost + 10).coerceAtLeast(40)
        }
    }
}
