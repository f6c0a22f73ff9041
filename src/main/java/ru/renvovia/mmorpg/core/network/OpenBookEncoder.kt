/*
 * Wraps OpenBookPayload's companion encode as a two-argument function value, delegating every call
 * with the same payload and buffer.
 */
package ru.renvovia.mmorpg.core.network

import net.minecraft.network.FriendlyByteBuf

internal class OpenBookEncoder(
    private val receiver: OpenBookPayload.Companion,
) : (OpenBookPayload, FriendlyByteBuf) -> Unit {
    override fun invoke(payload: OpenBookPayload, buffer: FriendlyByteBuf) {
        receiver.encode(payload, buffer)
    }
}
