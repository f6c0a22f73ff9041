/*
 * Drives the world-day counter and direwolf spawning from the overworld's end-of-tick event, once
 * every 20 game ticks, and advances the counter before the spawner runs.
 */
package ru.renvovia.mmorpg.core.data

import kotlin.jvm.JvmStatic
import net.minecraft.server.level.ServerLevel
import net.minecraftforge.event.TickEvent
import net.minecraftforge.eventbus.api.SubscribeEvent
import net.minecraftforge.fml.common.Mod
import ru.renvovia.mmorpg.core.entity.DirewolfSpawner

@Mod.EventBusSubscriber(modid = "dispersion", bus = Mod.EventBusSubscriber.Bus.FORGE)
object MorpgWorldDaysTicker {
    @SubscribeEvent
    @JvmStatic
    fun onLevelTick(event: TickEvent.LevelTickEvent) {
        if (event.phase != TickEvent.Phase.END) return
        val serverLevel = event.level as? ServerLevel ?: return
        if (serverLevel !== serverLevel.m_7654_().m_129783_()) return
        // The gate uses the saved game time instead of a local counter, so the 20-tick cadence
        // carries over across restarts.
        if (serverLevel.m_46467_() % 20L != 0L) return
        MorpgWorldDays.get(serverLevel).tick(serverLevel)
        DirewolfSpawner.tickOverworld(serverLevel)
    }
}
