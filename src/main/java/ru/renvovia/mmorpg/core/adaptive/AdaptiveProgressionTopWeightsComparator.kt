/*
 * Only the Triple's middle Double is compared, so the first and third components never affect the
 * order.
 */
package ru.renvovia.mmorpg.core.adaptive

// Orders triples by their second value, highest first
class AdaptiveProgressionTopWeightsComparator<T>: Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues((b as Triple<*, *, *>).second as Double, (a as Triple<*, *, *>).second as Double)
}
