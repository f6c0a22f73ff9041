/*
 * Wraps the AdaptiveActionPayload companion so its encode, writing a payload into the given
 * buffer, can be passed as a function value.
 */
package ru.renvovia.mmorpg.core.network

import net.minecraft.network.FriendlyByteBuf

private class AdaptiveActionPayloadEncodeRef(private val receiver: AdaptiveActionPayload.Companion) : Function2<AdaptiveActionPayload, FriendlyByteBuf, Unit> {
  override fun invoke(p1: AdaptiveActionPayload, p2: FriendlyByteBuf) = receiver.encode(p1, p2)
}
