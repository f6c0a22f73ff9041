/*
 * Holds arena positions in a lock-free FIFO queue shared between threads; offer adds to it and
 * poll returns positions in insertion order.
 */
package ru.renvovia.mmorpg.core.world

import java.util.concurrent.ConcurrentLinkedQueue

import net.minecraft.core.BlockPos

/**
 * Потокобезопасная очередь позиций арен, ожидающих обработки.
 */
object PendingArenas {
    private val queue = ConcurrentLinkedQueue<BlockPos>()

    /** Добавить позицию арены [pos]; если в очереди уже 256 позиций, она отбрасывается. */
    fun offer(pos: BlockPos) {
        // A position offered while 256 are already queued is dropped silently; duplicates are
        // kept.
        if (queue.size < 256) queue.add(pos)
    }

    /** Достать следующую позицию арены; null — очередь пуста. */
    fun poll(): BlockPos? = queue.poll()
}
