/*
 * Wraps OpenBookPayload's companion decode as a function value returning whatever payload decode
 * reads from the buffer.
 */
package ru.renvovia.mmorpg.core.network

import net.minecraft.network.FriendlyByteBuf

internal class OpenBookDecoder(
    private val receiver: OpenBookPayload.Companion,
) : (FriendlyByteBuf) -> OpenBookPayload {
    override fun invoke(buffer: FriendlyByteBuf): OpenBookPayload = receiver.decode(buffer)
}
