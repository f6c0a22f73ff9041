/*
 * Mirrors per-player and per-entity ability state on the client in one process-wide object:
 * stamina, the mage cast timer, ability timers, and sets or maps keyed by entity id for druid
 * forms, titans, hellfire ticks and tear marks. Packet handlers and input code write it through
 * the setters, and the HUD and renderers read it through the query methods. retarget moves an
 * entity's flags and hellfire count to a new id, and clear resets the session state. Timings use
 * clockNow, which freezes while the client is paused so countdowns do not advance during a pause.
 */
package ru.renvovia.mmorpg.client.data

import net.minecraft.client.Minecraft

object ClientState {
    var hudVisible: Boolean = true

    var stamina: Double = 1000.0
    var maxStamina: Double = 1000.0

    var mageCastActive: Boolean = false
    var mageCastSpell: String = ""
    var mageCastEnd: Long = 0L
    var mageCastDuration: Long = 0L

    var abilityCooldownMs: Long = 0L
    var abilityActiveMs: Long = 0L

    var worldDay: Long = 0L
    var legacy: Boolean = false
    var classLevels: Map<String, Int> = emptyMap()
    /**
     * After setDruidForm runs, an id is in at most one of druidForms and druidVanillaReset; the
     * second set holds ids that left a form and still need their vanilla size back.
     */
    private val druidForms = HashSet<Int>()
    private val druidVanillaReset = HashSet<Int>()
    private val titans = HashSet<Int>()
    private val hellfire = HashMap<Int, Int>()
    /**
     * pauseStartedAt is zero when no pause is in progress, and pausedElapsed is the total length
     * of all finished pauses.
     */
    private var pauseStartedAt: Long = 0L
    private var pausedElapsed: Long = 0L

    fun setMageCast(active: Boolean, spellId: String, durationMs: Long) {
        mageCastActive = active
        mageCastSpell = spellId
        mageCastDuration = durationMs
        // The end is on the paused clock: durationMs 3000 at clockNow 10000 gives mageCastEnd
        // 13000, and time spent paused does not count toward it.
        mageCastEnd = if (active) clockNow() + durationMs else 0L
    }

    fun setDruidForm(entityId: Int, active: Boolean) {
        if (active) {
            druidForms.add(entityId)
            druidVanillaReset.remove(entityId)
        } else {
            // Only an id that really was in a druid form is queued for a size reset, so turning
            // off an unknown id adds nothing.
            if (druidForms.contains(entityId)) {
                druidVanillaReset.add(entityId)
            }
            druidForms.remove(entityId)
        }
    }

    fun needsDruidVanillaSize(entityId: Int): Boolean = druidVanillaReset.contains(entityId)

    fun isDruidForm(entityId: Int): Boolean = druidForms.contains(entityId)

    fun setTitan(entityId: Int, titan: Boolean) {
        if (titan) {
            titans.add(entityId)
        } else {
            titans.remove(entityId)
        }
    }

    fun isTitan(entityId: Int): Boolean = titans.contains(entityId)

    fun retarget(oldId: Int, newId: Int) {
        // Both flags are read before any write, because the writes below clear them on oldId.
        // Flags already on newId are overwritten, not merged. Clearing oldId's druid form also
        // queues oldId for a vanilla size reset.
        if (oldId == newId) return
        val titan = isTitan(oldId)
        val druid = isDruidForm(oldId)
        setTitan(newId, titan)
        setDruidForm(newId, druid)
        setTitan(oldId, false)
        setDruidForm(oldId, false)
        hellfire.remove(oldId)?.let { hellfire[newId] = it }
    }

    fun setHellfire(entityId: Int, active: Boolean, fireTicks: Int) {
        if (active) {
            hellfire[entityId] = fireTicks
        } else {
            hellfire.remove(entityId)
        }
    }

    private val tearEnd = HashMap<Int, Long>()
    private val tearTotal = HashMap<Int, Long>()

    fun setTearMark(entityId: Int, end: Long, total: Long) {
        tearEnd[entityId] = end
        // total is kept at 1 or more, so tearMarkProgress cannot divide by zero.
        tearTotal[entityId] = total.coerceAtLeast(1L)
    }

    fun tearMarkProgress(entityId: Int, now: Long): Float {
        // Returns -1 when there is no mark or it has expired, and removes expired entries on read.
        // Example: end 10000, total 4000, now 7000 gives 1 - 3000/4000 = 0.25.
        val end = tearEnd[entityId] ?: return -1f
        if (now >= end) {
            tearEnd.remove(entityId)
            tearTotal.remove(entityId)
            return -1f
        }
        val total = (tearTotal[entityId] ?: return -1f).toFloat()
        return (1f - (end - now).toFloat() / total).coerceIn(0f, 1f)
    }

    fun tickHellfire() {
        if (hellfire.isEmpty()) return
        // The keys are copied first because entries are removed inside the loop. Each call takes
        // one tick off every counter, so a count of 1 is removed on the next call.
        val ids = hellfire.keys.toList()
        for (id in ids) {
            val next = (hellfire[id] ?: 0) - 1
            if (next <= 0) hellfire.remove(id) else hellfire[id] = next
        }
    }

    fun hellfireTicks(entityId: Int): Int = hellfire[entityId] ?: 0

    /**
     * Returns a copy, so callers can keep it while tickHellfire removes entries.
     */
    fun hellfireEntityIds(): Collection<Int> = hellfire.keys.toList()

    fun clear() {
        druidForms.clear()
        druidVanillaReset.clear()
        titans.clear()
        hellfire.clear()
        tearEnd.clear()
        tearTotal.clear()
        // stamina and maxStamina become 0 rather than their starting 1000, which keeps
        // ClientInput's empty-stamina check idle until new values arrive. hudVisible, legacy and
        // classLevels are left unchanged.
        mageCastActive = false
        mageCastSpell = ""
        mageCastEnd = 0L
        mageCastDuration = 0L
        abilityCooldownMs = 0L
        abilityActiveMs = 0L
        worldDay = 0L
        stamina = 0.0
        maxStamina = 0.0
        pauseStartedAt = 0L
        pausedElapsed = 0L
    }

    fun isClientPaused(): Boolean {
        val mc = Minecraft.m_91087_()
        if (mc.m_91104_()) return true
        return mc.f_91080_?.m_7043_() ?: false
    }

    // Clock that stands still while the client is paused.
    fun clockNow(): Long {
        val now = System.currentTimeMillis()
        if (isClientPaused()) {
            if (pauseStartedAt == 0L) {
                pauseStartedAt = now
            }
            // While paused, this returns the same value on every call. Example: with 2000 ms of
            // earlier pauses and a pause starting at 50000, it returns 48000. On resume at 53000,
            // pausedElapsed becomes 5000, and the clock carries on from 48000.
            return pauseStartedAt - pausedElapsed
        }
        if (pauseStartedAt != 0L) {
            pausedElapsed += now - pauseStartedAt
            pauseStartedAt = 0L
        }
        return now - pausedElapsed
    }

    // Non-positive values and values over one hour are treated as no timer.
    fun sanitizeTimerMs(ms: Long): Long {
        if (ms <= 0L) return 0L
        if (ms > 3600_000L) return 0L
        return ms
    }

    /**
     * Whole seconds, rounded down: 90500 gives 90, and anything over one hour gives 0.
     */
    fun abilitySeconds(ms: Long): Long = sanitizeTimerMs(ms) / 1000L
}
