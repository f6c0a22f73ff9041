package ru.renvovia.mmorpg.core.data

/**
 * Состояние текущего каста / канала у мага.
 */
data class MageCastState(
    var spellId: String,
    var startTime: Long,
    var endTime: Long,
    var channelingTick: Int,
)
