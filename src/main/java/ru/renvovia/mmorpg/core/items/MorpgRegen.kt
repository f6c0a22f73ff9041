/*
 * Applies per-tick regeneration from an hp-per-second rate. Fractions are kept per player until
 * the amount to heal exceeds a small threshold, and each heal is capped at missing health. A
 * thread-local flag marks silent heals, and hidingNumbers lets code that runs during heal read
 * that flag.
 */
package ru.renvovia.mmorpg.core.items

import net.minecraft.world.entity.player.Player
import ru.renvovia.mmorpg.core.classsystem.UndyingBurn
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

object MorpgRegen {
    private val acc = ConcurrentHashMap<UUID, Float>()
    private val hide = ThreadLocal.withInitial { false }
    fun hidingNumbers(): Boolean = hide.get() == true

    fun tick(player: Player, hpPerSec: Float, silent: Boolean) {
        if (hpPerSec <= 0f || !player.isAlive) { acc.remove(player.uuid); return }
        val room = (player.maxHealth - player.health).coerceAtLeast(0f)
        if (room <= 0f) { acc.remove(player.uuid); return }

        // There are 20 ticks per second, so 1 hp/s adds 0.05 per tick, and the first heal lands
        // once the total passes 0.001.
        val total = (acc[player.uuid] ?: 0f) + hpPerSec / 20f
        val apply = total.coerceAtMost(room)
        if (apply > 0.001f) {
            if (silent) hide.set(true)
            // finally resets the flag even if heal throws, so later heals on this thread are not
            // hidden.
            try { player.heal(apply) } finally { if (silent) hide.set(false) }
            UndyingBurn.addRegen(player, apply)

            val left = total - apply
            // Whatever exceeded the missing health is carried to the next tick instead of being
            // lost.
            if (left <= 0.001f) acc.remove(player.uuid) else acc[player.uuid] = left
        } else {
            acc[player.uuid] = total
        }
    }

    fun clear(id: UUID) {
        acc.remove(id)
    }
}
