/*
 * Wraps the ClientInspectPayload companion so its encode, writing a payload into the given buffer,
 * can be passed as a function value.
 */
package ru.renvovia.mmorpg.core.network

import net.minecraft.network.FriendlyByteBuf

private class ClientInspectPayloadEncodeRef(private val receiver: ClientInspectPayload.Companion) : Function2<ClientInspectPayload, FriendlyByteBuf, Unit> {
  override fun invoke(p1: ClientInspectPayload, p2: FriendlyByteBuf) = receiver.encode(p1, p2)
}
