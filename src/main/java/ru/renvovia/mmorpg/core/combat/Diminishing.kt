/*
 * Merges independent chances as 1 minus the product of the misses, rounded up to hundredths;
 * percent truncates that result to an Int.
 */
package ru.renvovia.mmorpg.core.combat

import kotlin.math.ceil

object Diminishing {
    /** Объединяет независимые шансы: 1 - Π(1 - p), с округлением вверх до сотых. */
    @JvmStatic
    fun merge(vararg chances: Double): Double {
        var notHappen = 1.0
        for (raw in chances) {
            val p = raw.coerceIn(0.0, 1.0)
            if (p <= 0.0) continue
            notHappen *= 1.0 - p
        }
        // Example: merge(0.5, 0.5) leaves 0.25 for neither happening, giving 0.75 and percent 75.
        val result = 1.0 - notHappen
        return (ceil(result * 100 - 1e-9) / 100).coerceIn(0.0, 1.0)
    }

    @JvmStatic
    fun percent(vararg chances: Double): Int = (merge(*chances) * 100).toInt()
}
