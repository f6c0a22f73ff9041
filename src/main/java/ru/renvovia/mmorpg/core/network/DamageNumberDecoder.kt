/*
 * Turns DamageNumberPayload's companion decode into a one-argument function value that reads one
 * payload from the given buffer.
 */
package ru.renvovia.mmorpg.core.network

import net.minecraft.network.FriendlyByteBuf

internal class DamageNumberDecoder(
    private val receiver: DamageNumberPayload.Companion,
) : (FriendlyByteBuf) -> DamageNumberPayload {
    override fun invoke(buffer: FriendlyByteBuf): DamageNumberPayload = receiver.decode(buffer)
}
