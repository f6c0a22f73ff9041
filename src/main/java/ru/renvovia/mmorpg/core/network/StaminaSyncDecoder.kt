/*
 * Wraps StaminaSyncPayload's companion decode as a Kotlin function value returning a payload for a
 * buffer.
 */
package ru.renvovia.mmorpg.core.network

import net.minecraft.network.FriendlyByteBuf

internal class StaminaSyncDecoder(private val receiver: StaminaSyncPayload.Companion) : (FriendlyByteBuf) -> StaminaSyncPayload {
    override fun invoke(p1: FriendlyByteBuf): StaminaSyncPayload = receiver.decode(p1)
}
