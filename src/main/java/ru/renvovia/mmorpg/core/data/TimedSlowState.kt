/*
 * Mutable data holder pairing a slow percentage with the time it ends.
 */
package ru.renvovia.mmorpg.core.data

data class TimedSlowState(var percent: Double, var endTime: Long)
