/*
 * Wraps ClassApplyPayload's companion encode as a two-argument function value, passing each
 * payload and buffer straight through.
 */
package ru.renvovia.mmorpg.core.network

import net.minecraft.network.FriendlyByteBuf

internal class ClassApplyEncoder(
    private val receiver: ClassApplyPayload.Companion,
) : (ClassApplyPayload, FriendlyByteBuf) -> Unit {
    override fun invoke(payload: ClassApplyPayload, buffer: FriendlyByteBuf) {
        receiver.encode(payload, buffer)
    }
}
