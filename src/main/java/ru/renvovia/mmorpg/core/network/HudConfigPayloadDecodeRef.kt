/*
 * Wraps the HudConfigPayload companion so its decode, building a payload from a buffer, can be
 * passed as a function.
 */
package ru.renvovia.mmorpg.core.network

import net.minecraft.network.FriendlyByteBuf

private class HudConfigPayloadDecodeRef(private val receiver: HudConfigPayload.Companion) : Function1<FriendlyByteBuf, HudConfigPayload> {
  override fun invoke(p1: FriendlyByteBuf) = receiver.decode(p1)
}
