/*
 * A singleton with an empty init; calling it just loads the object.
 */
package ru.renvovia.mmorpg.core.data

object MorpgEncounteredItems {
    fun init() {}
}
