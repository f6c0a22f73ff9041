/*
 * Function object that stores each key and value into the wrapped map.
 */
package ru.renvovia.mmorpg.core.data

internal class MorpgPlayerDataImplLoadNbt16Put(private val receiver: MutableMap<String, Long>) : (String, Long) -> Unit {
    override fun invoke(key: String, value: Long) {
        receiver.put(key, value)
    }
}
