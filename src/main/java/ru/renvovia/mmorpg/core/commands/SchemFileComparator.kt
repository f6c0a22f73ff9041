/*
 * Sorts File objects by their name strings, in plain string order.
 */
package ru.renvovia.mmorpg.core.commands

import java.io.File

class SchemFileComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T) = compareValues((a as File).name, (b as File).name)
}
