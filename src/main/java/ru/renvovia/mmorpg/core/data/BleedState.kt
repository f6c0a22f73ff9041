/*
 * Mutable bleed effect record; nextTickAt defaults to the creation time, and ticks come every 1000
 * ms unless tickIntervalMs is changed.
 */
package ru.renvovia.mmorpg.core.data

import java.util.UUID

data class BleedState(
    var ticksRemaining: Int,
    var damagePerTick: Float,
    var healPct: Float,
    var extendChance: Float,
    var extraSecondsApplied: Int,
    var slowPct: Float,
    var damageMultiplier: Float,
    var ownerUuid: UUID = UUID(0L, 0L),
    var nextTickAt: Long = System.currentTimeMillis(),
    var tickIntervalMs: Long = 1000L,
    var maxExtraSeconds: Int = 0
)
