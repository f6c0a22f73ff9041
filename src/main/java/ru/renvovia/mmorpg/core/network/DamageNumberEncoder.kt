/*
 * Exposes DamageNumberPayload's companion encode as a function value; each call hands the payload
 * and target buffer to it unchanged.
 */
package ru.renvovia.mmorpg.core.network

import net.minecraft.network.FriendlyByteBuf

internal class DamageNumberEncoder(
    private val receiver: DamageNumberPayload.Companion,
) : (DamageNumberPayload, FriendlyByteBuf) -> Unit {
    override fun invoke(payload: DamageNumberPayload, buffer: FriendlyByteBuf) {
        receiver.encode(payload, buffer)
    }
}
