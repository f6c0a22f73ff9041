/*
 * Enforces an ender pearl cooldown on the server through a per-player expiry map kept in step with
 * the vanilla item cooldown. The right-click handler runs at highest priority so it can cancel the
 * throw early, and it starts the full window. The hurt handler only pushes the expiry a little
 * later.
 */
package ru.renvovia.mmorpg.core.data

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

import kotlin.jvm.JvmStatic

import net.minecraft.network.chat.Component
import net.minecraft.world.item.Items
import net.minecraftforge.event.entity.living.LivingHurtEvent
import net.minecraftforge.event.entity.player.PlayerInteractEvent
import net.minecraftforge.eventbus.api.EventPriority
import net.minecraftforge.eventbus.api.SubscribeEvent
import net.minecraftforge.fml.common.Mod
import net.minecraft.world.entity.player.Player

@Mod.EventBusSubscriber(modid = "dispersion", bus = Mod.EventBusSubscriber.Bus.FORGE)
object MorpgBaseMechanics {
    private val pearlCd = ConcurrentHashMap<UUID, Long>()

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    @JvmStatic
    fun onUse(event: PlayerInteractEvent.RightClickItem) {
        if (event.level.isClientSide) return
        if (event.itemStack.item != Items.ENDER_PEARL) return

        val player = event.entity
        val now = System.currentTimeMillis()
        val until = pearlCd[player.uuid] ?: 0L
        if (now < until) {
            event.isCanceled = true
            // Integer division truncates: 1,500 ms left shows 1, and 400 ms left gives 0, which is
            // lifted to 1.
            val sec = ((until - now) / 1000L).coerceAtLeast(1L)
            player.displayClientMessage(Component.translatable("message.dispersion.cooldown_seconds", sec), false)
            return
        }

        // 15s cooldown in ms, but inventory cooldown uses ticks; keep both aligned.
        pearlCd[player.uuid] = now + 15_000L
        // 300 ticks at 20 ticks per second match the 15 s above.
        player.cooldowns.addCooldown(Items.ENDER_PEARL, 300)
    }

    @SubscribeEvent
    @JvmStatic
    fun onHurt(event: LivingHurtEvent) {
        val victim = event.entity as? Player ?: return
        if (event.source.entity !is Player) return
        // Self-inflicted damage is ignored.
        if (victim == event.source.entity) return
        // server-side check: apply enderpearl cooldown effect for victim
        if (victim.level().isClientSide) return

        val now = System.currentTimeMillis()
        val current = pearlCd[victim.uuid] ?: 0L
        // maxOf keeps a longer pending cooldown: with 10 s still left, the hit's 2 s does not
        // shorten it.
        val expiry = maxOf(current, now + 2_000L)
        pearlCd[victim.uuid] = expiry
        // At 50 ms per tick, the vanilla cooldown covers the time left until the expiry above.
        victim.cooldowns.addCooldown(Items.ENDER_PEARL, ((expiry - now + 49L) / 50L).toInt())
    }
}
