/*
 * Wraps AbilityUsePayload's companion decode as a function value returning the payload for a
 * buffer.
 */
package ru.renvovia.mmorpg.core.network

import net.minecraft.network.FriendlyByteBuf

internal class AbilityUseDecoder(private val receiver: AbilityUsePayload.Companion) : (FriendlyByteBuf) -> AbilityUsePayload {
    override fun invoke(p1: FriendlyByteBuf): AbilityUsePayload = receiver.decode(p1)
}
