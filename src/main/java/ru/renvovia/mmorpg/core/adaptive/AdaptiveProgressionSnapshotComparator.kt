/*
 * Swapping a and b in compareValues makes larger points sort first; elements must be
 * AdaptiveProgression.Entry.
 */
package ru.renvovia.mmorpg.core.adaptive

// Orders entries by points, highest first
class AdaptiveProgressionSnapshotComparator<T>: Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues((b as AdaptiveProgression.Entry).points, (a as AdaptiveProgression.Entry).points)
}
