/*
 * Mutable client-side holder for adaptive progression entries, text, explore, band and the current
 * selection and page.
 */
package ru.renvovia.mmorpg.client.data

import ru.renvovia.mmorpg.core.adaptive.AdaptiveProgression

object ClientAdaptiveState {
    var entries: List<AdaptiveProgression.Entry> = emptyList()
    var text: String = ""
    var explore: Float = 0.08f
    var band: Int = 0
    var selected: String = ""
    var page: Int = 0
}
