/*
 * Adapter function writing each passed key and value pair into receiver.
 */
package ru.renvovia.mmorpg.core.data

internal class MorpgPlayerDataImplLoadNbt24Put(private val receiver: MutableMap<String, Long>) : (String, Long) -> Unit {
    override fun invoke(key: String, value: Long) {
        receiver.put(key, value)
    }
}
