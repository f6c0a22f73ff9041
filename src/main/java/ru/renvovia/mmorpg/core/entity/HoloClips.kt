/*
 * Holds a fixed table of hologram animation clip names with their lengths in seconds, plus the set
 * of clips that loop. All lookups use the exact clip name. An unknown name has length 0f, is not
 * looping and fails has(). The "whats_new" clip has a length but does not loop.
 */
package ru.renvovia.mmorpg.core.entity

/**
 * Анимационные клипы голограммы: длительности и зацикленность.
 */
object HoloClips {
    /** Длительность клипа в секундах. */
    private val LENGTHS = mapOf(
        "animation.dispersion.holo.waiting" to 18.33334f,
        "animation.dispersion.holo.walking" to 0.972217f,
        "animation.dispersion.holo.whats_new" to 20.0f,
    )

    /** Зацикленные клипы. */
    private val LOOPING = setOf(
        "animation.dispersion.holo.waiting",
        "animation.dispersion.holo.walking",
    )

    /** Длина клипа в секундах; 0 — нет клипа. */
    fun length(clip: String): Float {
        return LENGTHS.getOrDefault(clip, 0f)
    }

    /** Зациклен ли клип. */
    fun isLooping(clip: String): Boolean {
        return clip in LOOPING
    }

    /** Известен ли клип. */
    fun has(clip: String): Boolean {
        return clip in LENGTHS
    }

    /** Имена всех клипов по алфавиту. */
    fun names(): List<String> {
        // Only names in LENGTHS are listed, and each call builds a new sorted list.
        return LENGTHS.keys.sorted()
    }
}
