/*
 * Removes the reinforced shield's item cooldown early on the server. On every player tick while
 * the shield is on cooldown, either an end time stored by markKnightCooldown or
 * markReducedCooldown, or a fallback of 75% of 100 ticks, decides when removeCooldown is called.
 * Both maps are cleared as soon as the shield is off cooldown, so a mark only matters if the
 * cooldown is active when the player's tick ends.
 */
package ru.renvovia.mmorpg.core.items

import kotlin.jvm.JvmStatic
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.Item
import net.minecraftforge.event.TickEvent
import net.minecraftforge.eventbus.api.SubscribeEvent
import net.minecraftforge.fml.common.Mod
import ru.renvovia.mmorpg.core.registry.ModItems
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * Reinforced shield cooldown rules:
 * - normal disable: 3.75s (a quarter faster than the usual 100 ticks)
 * - cooldowns marked via markKnightCooldown / markReducedCooldown end at their stored time
 */
@Mod.EventBusSubscriber(modid = "dispersion", bus = Mod.EventBusSubscriber.Bus.FORGE)
object ReinforcedShield {
    private const val DISABLE_TICKS = 100
    private const val FASTER = 0.25
    private const val MS_PER_TICK = 50L
    private val startedAt = ConcurrentHashMap<UUID, Long>()
    private val knightEnds = ConcurrentHashMap<UUID, Long>()

    @JvmStatic fun markKnightCooldown(player: net.minecraft.world.entity.player.Player, ticks: Int) {
        // Ticks are converted at 50 ms each, so 40 ticks end 2000 ms from now. markReducedCooldown
        // writes the same map the same way, so the latest call of either wins.
        knightEnds[player.uuid] = System.currentTimeMillis() + ticks * MS_PER_TICK
    }

    @JvmStatic fun markReducedCooldown(player: net.minecraft.world.entity.player.Player, ticks: Int) {
        knightEnds[player.uuid] = System.currentTimeMillis() + ticks * MS_PER_TICK
    }

    @SubscribeEvent @JvmStatic fun onPlayerTick(event: TickEvent.PlayerTickEvent) {
        if (event.phase != TickEvent.Phase.END) return
        val player = event.player
        if (player.level().isClientSide) return
        val item = ModItems.REINFORCED_SHIELD.get()
        val cooldowns = player.cooldowns
        if (!cooldowns.isOnCooldown(item)) {
            startedAt.remove(player.uuid)
            knightEnds.remove(player.uuid)
            return
        }
        // knight / reduced cooldown handled via stored endMs
        knightEnds[player.uuid]?.let { end ->
            if (System.currentTimeMillis() >= end) {
                // Removing the stored end here means the fallback timer governs any later
                // cooldown.
                cooldowns.removeCooldown(item)
                knightEnds.remove(player.uuid)
            }
            // While a stored end is pending, the fallback timer never runs.
            return
        }
        // The start is the first tick this code sees the cooldown, not the moment vanilla set it.
        val start = startedAt.getOrPut(player.uuid) { System.currentTimeMillis() }
        // fallback: 3.75s normal disable only.
        val duration = ((DISABLE_TICKS * MS_PER_TICK * (1.0 - FASTER)).toLong())
        // The fallback duration is 100 × 50 × (1 − 0.25) = 3750 ms.
        if (System.currentTimeMillis() - start >= duration) {
            cooldowns.removeCooldown(item)
            startedAt.remove(player.uuid)
        }
    }
}
