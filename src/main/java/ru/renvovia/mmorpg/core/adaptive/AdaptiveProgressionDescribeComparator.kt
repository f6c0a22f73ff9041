/*
 * Casts each element to a Pair with a Double second; other elements fail the cast.
 */
package ru.renvovia.mmorpg.core.adaptive

// Orders pairs by their second value, highest first
class AdaptiveProgressionDescribeComparator<T>: Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues((b as Pair<*, *>).second as Double, (a as Pair<*, *>).second as Double)
}
