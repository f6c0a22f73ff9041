/*
 * Mutable burn effect record holding timing, owner and damage values; cap defaults to 8.
 */
package ru.renvovia.mmorpg.core.data

import java.util.UUID

data class BurnState(
    var endTime: Long,
    var nextTickAt: Long,
    var ownerUuid: UUID,
    var bonusIncomingDamage: Float,
    var exploding: Boolean,
    var tickDamage: Float,
    var cap: Float = 8.0f
)
