/*
 * Wraps the InspectRequestPayload companion so its decode, building a payload from a buffer, can
 * be passed as a function.
 */
package ru.renvovia.mmorpg.core.network

import net.minecraft.network.FriendlyByteBuf

private class InspectRequestPayloadDecodeRef(private val receiver: InspectRequestPayload.Companion) : Function1<FriendlyByteBuf, InspectRequestPayload> {
  override fun invoke(p1: FriendlyByteBuf) = receiver.decode(p1)
}
