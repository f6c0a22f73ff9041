/*
 * Cancels a block-break event on a server level when the position lies inside any arena's
 * protection box, unless the player passes m_7500_.
 */
package ru.renvovia.mmorpg.core.world

import net.minecraft.server.level.ServerLevel
import net.minecraftforge.event.level.BlockEvent
import net.minecraftforge.eventbus.api.EventPriority
import net.minecraftforge.eventbus.api.SubscribeEvent
import net.minecraftforge.fml.common.Mod

/**
 * Non-creative players cannot break blocks inside registered colosseums.
 */
@Mod.EventBusSubscriber(modid = "dispersion", bus = Mod.EventBusSubscriber.Bus.FORGE)
object ColosseumProtection {

    /**
     * HIGHEST priority cancels the break before lower-priority listeners run; levels that are not
     * ServerLevel fail the cast and are ignored.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    @JvmStatic
    fun onBreak(event: BlockEvent.BreakEvent) {
        val level = event.level as? ServerLevel ?: return
        if (event.player.m_7500_()) return
        if (ColosseumArenas.get(level).contains(event.pos)) {
            event.isCanceled = true
        }
    }

}
