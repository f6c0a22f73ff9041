/*
 * Forge event subscriber that calls MorpgVfx.tickStreams once per server tick, which is what moves
 * queued particle streams forward.
 */
package ru.renvovia.mmorpg.core.classsystem

import kotlin.jvm.JvmStatic

import net.minecraftforge.event.TickEvent
import net.minecraftforge.eventbus.api.SubscribeEvent
import net.minecraftforge.fml.common.Mod

/**
 * Server-tick hook that advances the MorpgVfx particle-stream list at the end
 * of every server tick.
 */
@Mod.EventBusSubscriber(modid = "dispersion", bus = Mod.EventBusSubscriber.Bus.FORGE)
object VfxStreamTicker {

    @SubscribeEvent
    @JvmStatic
    fun onServerTick(event: TickEvent.ServerTickEvent) {
        // ServerTickEvent fires at both the start and the end of a tick. Without this filter,
        // every stream would advance twice per tick and finish in half the time.
        if (event.phase != TickEvent.Phase.END) return
        MorpgVfx.tickStreams()
    }
}
