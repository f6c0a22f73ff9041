/*
 * Wraps OpenClassScreenPayload's companion encode as a two-argument function value; every call
 * forwards the payload and buffer unchanged and returns nothing.
 */
package ru.renvovia.mmorpg.core.network

import net.minecraft.network.FriendlyByteBuf

internal class OpenClassScreenEncoder(
    private val receiver: OpenClassScreenPayload.Companion,
) : (OpenClassScreenPayload, FriendlyByteBuf) -> Unit {
    override fun invoke(payload: OpenClassScreenPayload, buffer: FriendlyByteBuf) {
        receiver.encode(payload, buffer)
    }
}
