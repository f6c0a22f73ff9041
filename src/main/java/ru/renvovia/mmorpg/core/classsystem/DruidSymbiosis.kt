/*
 * Holds mutable damage, health and speed bonuses beside a fixed list of type strings.
 */
package ru.renvovia.mmorpg.core.classsystem

data class DruidSymbiosis(
    var damageBonus: Double,
    var healthBonus: Double,
    var speedBonus: Double,
    val types: List<String>
)
