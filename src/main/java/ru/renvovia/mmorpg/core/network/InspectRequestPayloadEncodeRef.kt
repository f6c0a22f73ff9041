/*
 * Wraps the InspectRequestPayload companion so its encode, writing a payload into the given
 * buffer, can be passed as a function value.
 */
package ru.renvovia.mmorpg.core.network

import net.minecraft.network.FriendlyByteBuf

private class InspectRequestPayloadEncodeRef(private val receiver: InspectRequestPayload.Companion) : Function2<InspectRequestPayload, FriendlyByteBuf, Unit> {
  override fun invoke(p1: InspectRequestPayload, p2: FriendlyByteBuf) = receiver.encode(p1, p2)
}
