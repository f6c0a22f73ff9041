/*
 * Mutable record of a fear source's coordinates and two end times.
 */
package ru.renvovia.mmorpg.core.data

data class FearState(
    var sourceX: Double,
    var sourceY: Double,
    var sourceZ: Double,
    var fleeEnd: Long,
    var effectEnd: Long
)
