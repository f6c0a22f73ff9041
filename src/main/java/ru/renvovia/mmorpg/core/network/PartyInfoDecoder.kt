/*
 * Wraps PartyInfoPayload's companion decode as a function value returning a payload for a buffer.
 */
package ru.renvovia.mmorpg.core.network

import net.minecraft.network.FriendlyByteBuf

internal class PartyInfoDecoder(private val receiver: PartyInfoPayload.Companion) : (FriendlyByteBuf) -> PartyInfoPayload {
    override fun invoke(p1: FriendlyByteBuf): PartyInfoPayload = receiver.decode(p1)
}
