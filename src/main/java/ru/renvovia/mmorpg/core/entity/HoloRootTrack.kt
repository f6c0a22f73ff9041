/*
 * Maps a clip name to a keyframe track and returns a three-value offset linearly interpolated at a
 * given time. Each row holds a time followed by three values, and offset scans the rows in order
 * for the first key at or after the requested time, then blends it with the key before it. Times
 * before the first key or after the last clamp to the end rows. Unknown clip names and the empty
 * waiting track yield null.
 */
package ru.renvovia.mmorpg.core.entity

object HoloRootTrack {
    /**
     * Rows must stay sorted by ascending time, because offset stops at the first key whose time is
     * not less than the query.
     */
    private val WHATS_NEW = arrayOf(
        floatArrayOf(0.0f, 0.0f, 0.0f, 0.0f),
        floatArrayOf(0.5f, 0.0f, -0.08563f, 0.0f),
        floatArrayOf(1.5f, 0.0f, -0.15375f, 0.3125f),
        floatArrayOf(2.0f, 0.0f, -0.21875f, 0.4375f),
        floatArrayOf(2.5f, 0.0f, -0.21875f, 0.625f),
        floatArrayOf(4.0f, 0.0f, -0.25375f, 0.68875f),
        floatArrayOf(10.0f, 0.0f, -0.25938f, 0.69375f),
        floatArrayOf(14.0f, 0.0f, -0.2575f, 0.69688f),
        floatArrayOf(15.0f, 0.0f, -0.2725f, 0.6975f),
        floatArrayOf(17.0f, 0.0f, -0.25125f, 0.69937f),
        floatArrayOf(18.0f, 0.0f, -0.19375f, 0.575f),
        floatArrayOf(19.0f, 0.0f, -0.13125f, 0.1375f),
        floatArrayOf(19.5f, 0.0f, -0.09375f, 0.0375f),
        floatArrayOf(20.0f, 0.0f, 0.03125f, 0.0375f),
    )

    /**
     * Being empty, this track makes offset return null for the waiting clip.
     */
    private val WAITING = arrayOf<FloatArray>()

    private val WALKING = arrayOf(
        floatArrayOf(0.0f, 0.0f, 0.0f, 0.0f),
        floatArrayOf(0.277783f, 0.0f, -0.0625f, 0.0f),
        floatArrayOf(0.486117f, 0.0f, 0.0f, 0.0f),
        floatArrayOf(0.763883f, 0.0f, -0.0625f, 0.0f),
        floatArrayOf(0.972217f, 0.0f, 0.0f, 0.0f),
    )

    fun offset(clip: String, time: Float): FloatArray? {
        val track = when (clip) {
            "animation.dispersion.holo.whats_new" -> WHATS_NEW
            "animation.dispersion.holo.waiting" -> WAITING
            "animation.dispersion.holo.walking" -> WALKING
            else -> return null
        }
        if (track.isEmpty()) return null
        // Times at or before the first key return its values unchanged, with no interpolation.
        if (time <= track[0][0]) return floatArrayOf(track[0][1], track[0][2], track[0][3])
        for (i in 1 until track.size) {
            val next = track[i]
            if (time <= next[0]) {
                val prev = track[i - 1]
                // Guards against two keys sharing a time: a gap of 1e-6 or less falls back to 1 so
                // the division below never divides by zero.
                val dt = (next[0] - prev[0]).takeIf { it > 1.0E-6f } ?: 1.0f
                // Example: time 1.0 in WHATS_NEW falls between keys 0.5 and 1.5, so t = 0.5 and
                // the second value is -0.08563 + (-0.15375 + 0.08563) * 0.5 = -0.11969.
                val t = (time - prev[0]) / dt
                return floatArrayOf(
                    prev[1] + (next[1] - prev[1]) * t,
                    prev[2] + (next[2] - prev[2]) * t,
                    prev[3] + (next[3] - prev[3]) * t,
                )
            }
        }
        // Past the last key the final row is held.
        val last = track[track.size - 1]
        return floatArrayOf(last[1], last[2], last[3])
    }
}
