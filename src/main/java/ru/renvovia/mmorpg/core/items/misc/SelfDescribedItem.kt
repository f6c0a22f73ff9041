package ru.renvovia.mmorpg.core.items.misc

/**
 * Marker interface for items that describe themselves.
 */
interface SelfDescribedItem
