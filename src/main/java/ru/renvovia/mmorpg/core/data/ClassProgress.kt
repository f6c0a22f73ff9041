package ru.renvovia.mmorpg.core.data

/**
 * Прогресс игрока в классе: уровень, опыт, вложенные статы.
 */
data class ClassProgress(
    var level: Int = 1,
    var experience: Int = 0,
    var totalExp: Long = 0L,
    var capBonus: Int = 0,
    var unspent: Int = 36,
    var str: Int = 0,
    var agi: Int = 0,
    var int: Int = 0,
    var end: Int = 0,
)
