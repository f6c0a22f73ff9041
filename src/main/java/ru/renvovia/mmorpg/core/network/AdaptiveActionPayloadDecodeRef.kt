/*
 * Wraps the AdaptiveActionPayload companion so its decode, building a payload from a buffer, can
 * be passed as a function.
 */
package ru.renvovia.mmorpg.core.network

import net.minecraft.network.FriendlyByteBuf

private class AdaptiveActionPayloadDecodeRef(private val receiver: AdaptiveActionPayload.Companion) : Function1<FriendlyByteBuf, AdaptiveActionPayload> {
  override fun invoke(p1: FriendlyByteBuf) = receiver.decode(p1)
}
