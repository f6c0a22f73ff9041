/*
 * Mutable data holder tracking the health, stamina, stamina remainder and ticks still remaining.
 */
package ru.renvovia.mmorpg.core.data

data class RecoveryState(
    var healthRemaining: Double,
    var staminaRemaining: Double,
    var staminaRemainder: Double,
    var ticksRemaining: Int
)
