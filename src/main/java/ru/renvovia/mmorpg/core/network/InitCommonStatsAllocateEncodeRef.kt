/*
 * Invoking this object with a stats allocation payload and a buffer hands both to the companion's
 * encode.
 */
package ru.renvovia.mmorpg.core.network

import net.minecraft.network.FriendlyByteBuf

private class InitCommonStatsAllocateEncodeRef(private val receiver: StatsAllocatePayload.Companion) {
    operator fun invoke(payload: StatsAllocatePayload, buf: FriendlyByteBuf) {
        receiver.encode(payload, buf)
    }
}
