/*
 * Adapts PartyInfoPayload's companion encode into a Kotlin function value taking the payload and
 * buffer.
 */
package ru.renvovia.mmorpg.core.network

import net.minecraft.network.FriendlyByteBuf

internal class PartyInfoEncoder(private val receiver: PartyInfoPayload.Companion) : (PartyInfoPayload, FriendlyByteBuf) -> Unit {
    override fun invoke(p1: PartyInfoPayload, p2: FriendlyByteBuf) = receiver.encode(p1, p2)
}
