/*
 * Callable that puts every received key and Long value into its receiver map.
 */
package ru.renvovia.mmorpg.core.data

internal class MorpgPlayerDataImplLoadNbt17Put(private val receiver: MutableMap<String, Long>) : (String, Long) -> Unit {
    override fun invoke(key: String, value: Long) {
        receiver.put(key, value)
    }
}
