/*
 * Adapts StaminaSyncPayload's companion encode into a Kotlin function value taking the payload and
 * buffer.
 */
package ru.renvovia.mmorpg.core.network

import net.minecraft.network.FriendlyByteBuf

internal class StaminaSyncEncoder(private val receiver: StaminaSyncPayload.Companion) : (StaminaSyncPayload, FriendlyByteBuf) -> Unit {
    override fun invoke(p1: StaminaSyncPayload, p2: FriendlyByteBuf) = receiver.encode(p1, p2)
}
