/*
 * Lists the knight's animation states, including a four-step CAST4 sequence.
 */
package ru.renvovia.mmorpg.core.entity

/** Состояния анимации рыцаря. */
enum class KnightAnimState {
    IDLE,
    SLEEPING,
    AWAKE,
    ATTACK,
    SLASH,
    CAST3,
    CAST4_PREPARE,
    CAST4_CHANNEL,
    CAST4_BURST,
    CAST4_RECOVER,
    PHASE_TRANSITION,
}
