/*
 * Defines an absolute-value extension on Double, exposed from a JVM class with a fixed name.
 */
@file:JvmName("HotbarArtifactTypeKt")

package ru.renvovia.mmorpg.core.items.hotbar

/**
 * Negative zero and NaN fail the comparison, so they are returned unchanged.
 */
fun Double.abs(): Double = if (this < 0.0) -this else this
