/*
 * Wraps StatsAllocatePayload's companion decode so that calling this object with a buffer yields
 * the payload decode builds.
 */
package ru.renvovia.mmorpg.core.network

import net.minecraft.network.FriendlyByteBuf

private class InitCommonStatsAllocateDecodeRef(private val receiver: StatsAllocatePayload.Companion) {
    operator fun invoke(buf: FriendlyByteBuf): StatsAllocatePayload {
        return receiver.decode(buf)
    }
}
