/*
 * Keeps a per-entity wall-clock deadline in milliseconds during which passive abilities are off.
 * suppress sets or extends the deadline, and isSuppressed reads it and drops it once it has
 * passed. A server-tick sweep and logout cleanup stop expired or departed entries from piling up.
 */
package ru.renvovia.mmorpg.core.classsystem

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.jvm.JvmStatic
import kotlin.math.max
import net.minecraft.world.entity.LivingEntity
import net.minecraftforge.event.TickEvent
import net.minecraftforge.event.entity.player.PlayerEvent
import net.minecraftforge.eventbus.api.SubscribeEvent
import net.minecraftforge.fml.common.Mod

/**
 * Временное подавление пассивных способностей сущности.
 * Пассивки проверяют [isSuppressed].
 */
@Mod.EventBusSubscriber(modid = "dispersion", bus = Mod.EventBusSubscriber.Bus.FORGE)
object MorpgPassiveSuppression {
    /**
     * Keyed by entity UUID, so an entry outlives the entity object; the concurrent map allows
     * access from more than one thread.
     */
    private val until = ConcurrentHashMap<UUID, Long>()

    /** Подавляет пассивки на [durationMs]; при повторном вызове остаётся более поздний срок.
     *  Сущности с иммунитетом к негативным эффектам не затрагиваются. */
    fun suppress(entity: LivingEntity, durationMs: Long) {
        // Zero or negative durations change nothing.
        if (entity.m_9236_().f_46443_ || durationMs <= 0L) return
        if (MorpgIllusionist.hasNegativeEffectImmunity(entity)) return
        val end = System.currentTimeMillis() + durationMs
        // merge keeps the later deadline: an existing end of 5000 and a new one of 3000 leave
        // 5000.
        until.merge(entity.m_20148_(), end) { a, b -> max(a, b) }
    }

    fun isSuppressed(entity: LivingEntity): Boolean {
        val end = until[entity.m_20148_()] ?: return false
        // Strictly later than now counts as suppressed; an entry that has run out is removed on
        // the spot.
        if (end > System.currentTimeMillis()) return true
        until.remove(entity.m_20148_())
        return false
    }

    /** Полное снятие. */
    fun clear(entity: LivingEntity) {
        until.remove(entity.m_20148_())
    }

    @SubscribeEvent
    @JvmStatic
    fun onServerTick(event: TickEvent.ServerTickEvent) {
        // Sweeps once per server tick, in the END phase only.
        if (event.phase != TickEvent.Phase.END) return
        val now = System.currentTimeMillis()
        // An end equal to now is removed, consistent with isSuppressed treating it as expired.
        until.entries.removeIf { it.value <= now }
    }

    @SubscribeEvent
    @JvmStatic
    fun onLogout(event: PlayerEvent.PlayerLoggedOutEvent) {
        // A player who logs out loses any remaining suppression.
        until.remove(event.entity.m_20148_())
    }
}
