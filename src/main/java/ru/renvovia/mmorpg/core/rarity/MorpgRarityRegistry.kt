/*
 * Holds a singleton object whose init method has an empty body and does nothing.
 */
package ru.renvovia.mmorpg.core.rarity

/**
 * As a Kotlin object, one shared instance is created on first access.
 */
object MorpgRarityRegistry {
    fun init() {}
}
