/*
 * Wraps the AdaptiveDataPayload companion so its decode, building a payload from a buffer, can be
 * passed as a function.
 */
package ru.renvovia.mmorpg.core.network

import net.minecraft.network.FriendlyByteBuf

private class AdaptiveDataPayloadDecodeRef(private val receiver: AdaptiveDataPayload.Companion) : Function1<FriendlyByteBuf, AdaptiveDataPayload> {
  override fun invoke(p1: FriendlyByteBuf) = receiver.decode(p1)
}
