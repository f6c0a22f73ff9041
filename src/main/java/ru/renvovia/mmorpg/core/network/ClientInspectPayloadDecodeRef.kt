/*
 * Wraps the ClientInspectPayload companion so its decode, building a payload from a buffer, can be
 * passed as a function.
 */
package ru.renvovia.mmorpg.core.network

import net.minecraft.network.FriendlyByteBuf

private class ClientInspectPayloadDecodeRef(private val receiver: ClientInspectPayload.Companion) : Function1<FriendlyByteBuf, ClientInspectPayload> {
  override fun invoke(p1: FriendlyByteBuf) = receiver.decode(p1)
}
