/*
 * Orders indices by their profile.build values, letting indices be sorted while build stays
 * untouched.
 */
package ru.renvovia.mmorpg.core.adaptive

import kotlin.comparisons.compareValues

/** Сортирует индексы по значению в build профиля. */
class BuildIndexComparator(private val profile: AdaptiveProgression.Profile) : Comparator<Int> {
    override fun compare(a: Int, b: Int): Int = compareValues(profile.build[a], profile.build[b])
}
