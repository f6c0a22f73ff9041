/*
 * Registers a client item-color handler on the mod bus that tints only the base layer of the
 * suspicious spyglass.
 */
package ru.renvovia.mmorpg.client.render

import kotlin.jvm.JvmStatic

import net.minecraft.client.color.item.ItemColor
import net.minecraftforge.api.distmarker.Dist
import net.minecraftforge.client.event.RegisterColorHandlersEvent
import net.minecraftforge.eventbus.api.SubscribeEvent
import net.minecraftforge.fml.common.Mod

import ru.renvovia.mmorpg.core.registry.ModItems

/**
 * Фиолетовый тинт предмета `suspicious_spyglass`: окрашивается только слой 0,
 * остальные слои остаются без тинта.
 */
@Mod.EventBusSubscriber(value = [Dist.CLIENT], modid = "dispersion", bus = Mod.EventBusSubscriber.Bus.MOD)
object ClientSuspiciousSpyglassTint {
    // 0xFF9B30FF — фиолетовый ARGB (alpha FF).
    private const val PURPLE_TINT = 0xFF9B30FF.toInt()

    @SubscribeEvent
    @JvmStatic
    fun onRegisterItemColors(event: RegisterColorHandlersEvent.Item) {
        // Returning -1 (all bits set) multiplies every channel by one, so layers above 0 keep
        // their texture colours. Layer 0 gets PURPLE_TINT.
        event.register(
            ItemColor { _, layer -> if (layer == 0) PURPLE_TINT else -1 },
            ModItems.SUSPICIOUS_SPYGLASS.get()
        )
    }
}
