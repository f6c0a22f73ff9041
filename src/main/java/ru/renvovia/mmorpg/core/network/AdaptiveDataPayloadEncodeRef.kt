/*
 * Wraps the AdaptiveDataPayload companion so its encode, writing a payload into the given buffer,
 * can be passed as a function value.
 */
package ru.renvovia.mmorpg.core.network

import net.minecraft.network.FriendlyByteBuf

private class AdaptiveDataPayloadEncodeRef(private val receiver: AdaptiveDataPayload.Companion) : Function2<AdaptiveDataPayload, FriendlyByteBuf, Unit> {
  override fun invoke(p1: AdaptiveDataPayload, p2: FriendlyByteBuf) = receiver.encode(p1, p2)
}
