/*
 * Persists a world-wide day counter and a direwolf-pack marker as overworld saved data. tick
 * compares the current day time and game time with the last readings and always moves that
 * baseline forward. It adds the number of 24000-tick boundaries crossed only when the step looks
 * like natural progress or a sleep skip. The companion fetches the single instance from overworld
 * storage and gives day counts, falling back to game time when there is no server.
 */
package ru.renvovia.mmorpg.core.data

import kotlin.math.abs
import net.minecraft.nbt.CompoundTag
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.level.Level
import net.minecraft.world.level.saveddata.SavedData

/**
 * Реестр «дней мира» по overworld.
 *
 * Наращиваем счётчик только когда время суток идёт вперёд «в равномерном темпе»,
 * иначе событие пропускается:
 *  - естественный ход: время суток выросло почти на столько же, сколько игровое время;
 *  - сон до рассвета: время суток подскакивает вперёд к утру между двумя проверками, а игровое почти не идёт.
 */
class MorpgWorldDays : SavedData() {
    /** Число «прошедших» дней мира. */
    var days: Long = 0
        private set

    /**
     * Holds -1 when nothing has been recorded, and load restores the same default when the key is
     * absent.
     */
    var lastDirewolfPackNight: Long = -1L

    /** Последние наблюдённые показания из [Level] для определения прогресса. */
    private var lastDayTime = Long.MIN_VALUE
    private var lastGameTime = Long.MIN_VALUE

    /** Вызывать раз в N тиков со стороны overworld (см. [MorpgWorldDaysTicker]). */
    fun tick(level: ServerLevel) {
        val now = level.m_46468_()
        val gameNow = level.m_46467_()
        // The first run seeds the counter from the smaller of the two clocks, e.g. day time 50000
        // and game time 70000 give 2 days, and counts nothing else.
        if (lastDayTime == Long.MIN_VALUE) {
            lastDayTime = now
            lastGameTime = gameNow
            val fromDayTime = (now / 24000L).coerceAtLeast(0L)
            val fromGameTime = (gameNow / 24000L).coerceAtLeast(0L)
            days = minOf(fromDayTime, fromGameTime)
            m_77762_()
            return
        }
        // This is reached when the saved data had a day time but no game time, so the baseline is
        // rebased without counting.
        if (lastGameTime == Long.MIN_VALUE) {
            lastDayTime = now
            lastGameTime = gameNow
            m_77762_()
            return
        }
        val prev = lastDayTime
        val previousGame = lastGameTime
        // The baseline is updated before the checks, so a rejected jump, such as time set
        // backwards, becomes the new starting point and is not counted later.
        lastDayTime = now
        lastGameTime = gameNow
        m_77762_()

        val dayDelta = now - prev
        val gameDelta = gameNow - previousGame

        // Natural ticking keeps both deltas within 200 of each other, e.g. 400 day ticks over 400
        // game ticks.
        val normalProgress = dayDelta >= 0 && abs(dayDelta - gameDelta) < 200L

        // The double modulo keeps the phase in 0..23999 even for negative day times.
        val prevPhase = ((prev % 24000L) + 24000L) % 24000L
        val nowPhase = ((now % 24000L) + 24000L) % 24000L

        // Сон: время суток скакнуло с ночи вперёд к утру, а игровое почти не двигалось.
        val sleepSkip = prevPhase >= 12500L && nowPhase < 12500L
                && gameDelta in 0L..200L && dayDelta in 1000L..23999L
        if (!normalProgress && !sleepSkip) return

        // Sleep example: day time goes from 18000 to 24000 over 20 game ticks, so the phase goes
        // from 18000 to 0, the delta is 6000, and crossed = 1 - 0 = 1 day.
        val crossed = (now / 24000L) - (prev / 24000L)
        if (crossed > 0L) {
            days += crossed
        }
    }

    override fun m_7176_(tag: CompoundTag): CompoundTag {
        tag.m_128356_("days", days)
        tag.m_128356_("lastDayTime", lastDayTime)
        tag.m_128356_("lastGameTime", lastGameTime)
        tag.m_128356_("lastDirewolfPackNight", lastDirewolfPackNight)
        return tag
    }

    companion object {
        private const val NAME = "mmorpg_world_days"

        fun load(tag: CompoundTag): MorpgWorldDays {
            val data = MorpgWorldDays()
            data.days = tag.m_128454_("days").coerceAtLeast(0L)
            data.lastDayTime = if (tag.m_128441_("lastDayTime")) tag.m_128454_("lastDayTime") else Long.MIN_VALUE
            data.lastGameTime = if (tag.m_128441_("lastGameTime")) tag.m_128454_("lastGameTime") else Long.MIN_VALUE
            data.lastDirewolfPackNight = if (tag.m_128441_("lastDirewolfPackNight")) tag.m_128454_("lastDirewolfPackNight") else -1L
            return data
        }

        /**
         * Returns the stored instance, loading it from the overworld data storage under NAME or
         * creating an empty one if none has been saved.
         */
        fun get(overworld: ServerLevel): MorpgWorldDays = overworld.m_8895_().m_164861_(
            ::load,
            ::MorpgWorldDays,
            NAME,
        )

        /** «День истории» (реестр), если уровень с сервером; иначе запасное значение по игровым тикам. */
        fun days(level: Level): Long {
            val server = (level as? ServerLevel)?.m_7654_()
            if (server != null) {
                val overworld = server.m_129783_()
                val data = get(overworld)
                // Счётчик ещё ни разу не обновлялся — инициализируем его сразу.
                if (data.lastDayTime == Long.MIN_VALUE) {
                    data.tick(overworld)
                }
                return data.days.coerceAtLeast(0L)
            }
            // Оценка без сервера: игровые сутки, не календарные.
            return (level.m_46467_() / 24000L).coerceAtLeast(0L)
        }

        /** Календарные сутки по времени суток уровня. */
        fun calendarDays(level: Level): Long = (level.m_46468_() / 24000L).coerceAtLeast(0L)
    }
}
