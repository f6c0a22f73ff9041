/*
 * Two-argument callback that puts each string key and long value into the wrapped map.
 */
package ru.renvovia.mmorpg.core.data

internal class LoadNbt24Put(private val map: MutableMap<String, Long>) : kotlin.jvm.functions.Function2<String, Long, Unit> {
    override fun invoke(p1: String, p2: Long) {
        map.put(p1, p2)
    }
}
