/*
 * Holds the latest ability HUD data for the client, keyed by class id, plus a single label, two
 * druid flags and one timestamp shared by every class. update writes all of these and stamps the
 * client clock. get reads the list for the player's class, remainingMs counts cooldowns down
 * locally from that stamp, and clear returns everything to the empty state.
 */
package ru.renvovia.mmorpg.client.overlay

import kotlin.jvm.JvmStatic
import ru.renvovia.mmorpg.client.data.ClientState
import ru.renvovia.mmorpg.core.data.MorpgPlayerData
import ru.renvovia.mmorpg.core.network.AbilityHudSyncPayload

object AbilityHudCache {

    private var entriesByClass: Map<String, List<AbilityHudSyncPayload.AbilityHudEntry>> = emptyMap()
    private var lastLabel: String = ""
    private var updatedAt: Long = 0
    @JvmStatic
    var druidPetsAggroed: Boolean = false
    private set
    @JvmStatic
    var druidFollowExpanded: Boolean = false
    private set

    @JvmStatic
    fun get(data: MorpgPlayerData): List<AbilityHudSyncPayload.AbilityHudEntry> =
    entriesByClass[data.classId].orEmpty()

    @JvmStatic
    fun classLabel(): String = lastLabel

    @JvmStatic
    fun remainingMs(entry: AbilityHudSyncPayload.AbilityHudEntry): Long {
        val elapsed = ClientState.clockNow() - updatedAt
        // Example: an entry of 5000 ms stamped at clock 1000 reports 2500 at clock 3500 and is
        // clamped to 0 at clock 7000.
        return (entry.remainingMs - elapsed).coerceAtLeast(0L)
    }

    @JvmStatic
    fun update(
        classId: String,
        list: List<AbilityHudSyncPayload.AbilityHudEntry>,
        label: String = "",
        aggro: Boolean = false,
        follow: Boolean = false
    ) {
        // Updates received while the client is paused are discarded.
        if (ClientState.isClientPaused()) return
        // Only this class's list is replaced and other classes keep theirs, but the label, flags
        // and timestamp are global, so leaving an argument out resets it to its default.
        entriesByClass = entriesByClass + (classId to list)
        lastLabel = label
        druidPetsAggroed = aggro
        druidFollowExpanded = follow
        updatedAt = ClientState.clockNow()
    }

    @JvmStatic
    fun clear() {
        entriesByClass = emptyMap()
        lastLabel = ""
        updatedAt = 0L
        druidPetsAggroed = false
        druidFollowExpanded = false
    }
}
