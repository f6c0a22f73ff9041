/*
 * Holds the string names of the knight's animation clips, which KnightAnimator stores as clipName
 * and currentClip returns. IDLE refers to the clip named waiting.
 */
package ru.renvovia.mmorpg.core.entity

/**
 * Имена анимационных клипов рыцаря.
 */
object KnightClips {
    const val WALKING = "walking"
    const val IDLE = "waiting"
    const val AWAKE = "awake"
    const val SLASH = "slash"
    const val ATTACK1 = "attack1"
    const val ATTACK2 = "attack2"
    const val CAST3 = "cast3"
    const val CAST4_STAGE1 = "cast4stage1"
    const val CAST4_STAGE2 = "cast4stage2"
    const val CAST4_STAGE3 = "cast4stage3"
    const val STAGE3_TRANSITION = "stage3perehod"
}
