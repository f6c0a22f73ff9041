/*
 * Exposes OpenChangeBindPayload's companion decode as a one-argument function value that reads a
 * payload from the supplied buffer.
 */
package ru.renvovia.mmorpg.core.network

import net.minecraft.network.FriendlyByteBuf

internal class OpenChangeBindDecoder(
    private val receiver: OpenChangeBindPayload.Companion,
) : (FriendlyByteBuf) -> OpenChangeBindPayload {
    override fun invoke(buffer: FriendlyByteBuf): OpenChangeBindPayload = receiver.decode(buffer)
}
