/*
 * Exposes OpenChangeBindPayload's companion encode as a function value; it writes nothing itself
 * and relies entirely on encode for the buffer contents.
 */
package ru.renvovia.mmorpg.core.network

import net.minecraft.network.FriendlyByteBuf

internal class OpenChangeBindEncoder(
    private val receiver: OpenChangeBindPayload.Companion,
) : (OpenChangeBindPayload, FriendlyByteBuf) -> Unit {
    override fun invoke(payload: OpenChangeBindPayload, buffer: FriendlyByteBuf) {
        receiver.encode(payload, buffer)
    }
}
