@file:JvmName("IMorpgClassKt")

package ru.renvovia.mmorpg.core.ability

/** Check remainder of cd only if the saved time is real. */
fun abilityRemainingMs(end: Long, now: Long): Long =
    if (end == Long.MIN_VALUE || end <= 0L) 0L else {
        // For example, end 10000 and now 4000 give 6000, while end 4000 gives 0. 1209600000 ms is
        // 14 days.
        val rem = end - now
        when {
            rem <= 0L -> 0L
            rem > 1209600000L -> 0L
        // 2 weeks; longer remainders are treated as invalid
            else -> rem
        }
    }

@JvmName("abilityRemainingMsOf")
fun Long.abilityRemainingMs(now: Long): Long = abilityRemainingMs(this, now)
