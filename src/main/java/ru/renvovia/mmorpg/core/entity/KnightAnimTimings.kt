/*
 * Holds the clip lengths in milliseconds that KnightAnimator passes to start as clipLengthMs. The
 * four cast4 values cover its prepare, channel, burst and recover steps.
 */
package ru.renvovia.mmorpg.core.entity

data class KnightAnimTimings(
    val awakeMs: Long = 1500L,
    val slashMs: Long = 1500L,
    val attackMs: Long = 750L,        // attack1 / attack2
    val cast3Ms: Long = 1000L,
    val cast4Stage1Ms: Long = 1000L,  // подготовка
    val cast4Stage2Ms: Long = 8000L,  // канал-луп 8 с
    val cast4BurstMs: Long = 500L,    // взрыв после канала
    val cast4Stage3Ms: Long = 792L,   // возврат
    val phaseTransitionMs: Long = 12000L,
)
