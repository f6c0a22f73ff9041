/*
 * Adapts AbilityUsePayload's companion encode into a function value taking the payload and its
 * buffer.
 */
package ru.renvovia.mmorpg.core.network

import net.minecraft.network.FriendlyByteBuf

internal class AbilityUseEncoder(private val receiver: AbilityUsePayload.Companion) : (AbilityUsePayload, FriendlyByteBuf) -> Unit {
    override fun invoke(p1: AbilityUsePayload, p2: FriendlyByteBuf) = receiver.encode(p1, p2)
}
