/*
 * Measures the wall-clock gap between server ticks and treats any gap over 200 ms as a stall. When
 * a stall is found, it moves every stored future timestamp forward by the stalled time. Player
 * data, several class systems and illusion entities all get the same shift. tick must be called
 * once per server tick for the gap to mean anything.
 */
package ru.renvovia.mmorpg.core.classsystem

import net.minecraft.server.MinecraftServer
import ru.renvovia.mmorpg.core.ability.DuelistAbility
import ru.renvovia.mmorpg.core.combat.MorpgClassCombat
import ru.renvovia.mmorpg.core.data.MorpgCapabilities
import ru.renvovia.mmorpg.core.entity.IllusionEntity

/**
 * Пауза таймеров на время зависания сервера.
 *
 * Проблема: `data.getCooldownEnd(cd)` сравнивается с `System.currentTimeMillis()`. Пока сервер
 * стоит, wall-clock время течёт, и кулдауны истекают во время простоя.
 *
 * Решение: детектируем gap между последовательными тиками (>200ms означает что сервер завис
 * дольше чем на 4 игровых тика), и сдвигаем все future-timestamps на длительность паузы.
 */
object MorpgPause {
    /**
     * 0 means no tick has been seen yet, so the first call only records the time.
     */
    private var lastTickWall = 0L

    fun tick(server: MinecraftServer) {
        val wall = System.currentTimeMillis()
        // Nothing is shifted on the first call or while server.m_6982_() returns true.
        if (lastTickWall > 0L && !server.m_6982_()) {
            val gap = wall - lastTickWall
            // пропущено больше 4 игровых тиков — считаем это паузой
            if (gap > 200L) {
                // One normal 50 ms tick is taken out of the gap: a 1200 ms gap shifts timers by
                // 1150 ms.
                val pauseMs = gap - 50L
                if (pauseMs > 0L) shiftAll(server, wall, pauseMs)
            }
        }
        // Updated on every call, shifted or not, so each stall is counted only once.
        lastTickWall = wall
    }

    private fun shiftAll(server: MinecraftServer, now: Long, pauseMs: Long) {
        // Only players in the online list are shifted; data is passed now so it can tell which
        // timestamps lie in the future.
        for (player in server.m_6846_().m_11314_()) {
            val data = MorpgCapabilities.get(player) ?: continue
            data.shiftFutureTimestamps(now, pauseMs)
        }
        // Every subsystem's timers move by the same amount, so their deadlines stay in step with
        // each other.
        MorpgStun.shiftAll(pauseMs)
        MorpgClassRuntime.shiftTimestamps(pauseMs)
        MorpgClassCombat.shiftDotTimestamps(pauseMs)
        MorpgPossessed.shiftTimestamps(server, pauseMs)
        DuelistAbility.shiftDashTimes(pauseMs)
        MorpgSoulSceptre.shiftTimestamps(pauseMs)
        MorpgIllusionist.shiftTimestamps(pauseMs)

        // Сдвигаем expireAt иллюзий.
        for (level in server.m_129785_()) {
            for (entity in level.m_8583_()) {
                // Illusions whose expireAt is 0 or less have no deadline and are left as they are.
                if (entity is IllusionEntity && entity.expireAt > 0L) {
                    entity.expireAt += pauseMs
                }
            }
        }
    }
}
