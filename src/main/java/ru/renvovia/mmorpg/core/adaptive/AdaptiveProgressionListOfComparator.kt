/*
 * Passing b's points before a's reverses natural order; entries whose value isn't a Profile fail
 * the cast.
 */
package ru.renvovia.mmorpg.core.adaptive

// Orders profile entries by points, highest first
class AdaptiveProgressionListOfComparator<T>: Comparator<T> {
    override fun compare(a: T, b: T): Int {
        return compareValues(
            ((b as Map.Entry<*, *>).value as AdaptiveProgression.Profile).points,
            ((a as Map.Entry<*, *>).value as AdaptiveProgression.Profile).points
        )
    }
}
