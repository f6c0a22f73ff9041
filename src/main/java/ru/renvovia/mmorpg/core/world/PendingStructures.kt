/*
 * Thread-safe first-in-first-out queue of structure records (name, center, min corner, w/h/l
 * size), filled through offer and drained through poll.
 */
package ru.renvovia.mmorpg.core.world

import java.util.concurrent.ConcurrentLinkedQueue

import net.minecraft.core.BlockPos

object PendingStructures {

    data class Entry(
        val name: String,
        val center: BlockPos,
        val min: BlockPos,  // минимальный угол бокса
        val w: Int,
        val h: Int,
        val l: Int
    )

    private val queue = ConcurrentLinkedQueue<Entry>()

    fun offer(entry: Entry) {
        /**
         * Once 4096 entries are waiting, further offers are silently dropped.
         */
        if (queue.size < 4096) queue.add(entry)
    }

    fun poll(): Entry? = queue.poll()
}
