/*
 * Wraps the companion's decode as a function value that returns a StatsAllocatePayload from a
 * buffer.
 */
package ru.renvovia.mmorpg.core.network

import net.minecraft.network.FriendlyByteBuf

internal class StatsAllocateDecoder(private val receiver: StatsAllocatePayload.Companion) : (FriendlyByteBuf) -> StatsAllocatePayload {
    override fun invoke(p1: FriendlyByteBuf): StatsAllocatePayload = receiver.decode(p1)
}
