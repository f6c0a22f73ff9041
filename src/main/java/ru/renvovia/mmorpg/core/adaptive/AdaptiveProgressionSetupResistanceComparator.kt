/*
 * Compares each Pair's Double second with b before a, giving descending order; other elements fail
 * the cast.
 */
package ru.renvovia.mmorpg.core.adaptive

// Orders pairs by their second value, highest first
class AdaptiveProgressionSetupResistanceComparator<T>: Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues((b as Pair<*, *>).second as Double, (a as Pair<*, *>).second as Double)
}
