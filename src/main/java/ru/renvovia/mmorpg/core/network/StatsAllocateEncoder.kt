/*
 * Adapts StatsAllocatePayload's companion encode into a Kotlin function value taking a payload and
 * buffer.
 */
package ru.renvovia.mmorpg.core.network

import net.minecraft.network.FriendlyByteBuf

internal class StatsAllocateEncoder(private val receiver: StatsAllocatePayload.Companion) : (StatsAllocatePayload, FriendlyByteBuf) -> Unit {
    override fun invoke(p1: StatsAllocatePayload, p2: FriendlyByteBuf) = receiver.encode(p1, p2)
}
