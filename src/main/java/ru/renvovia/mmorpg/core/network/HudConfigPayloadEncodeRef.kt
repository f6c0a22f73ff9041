/*
 * Wraps the HudConfigPayload companion so its encode, writing a payload into the given buffer, can
 * be passed as a function value.
 */
package ru.renvovia.mmorpg.core.network

import net.minecraft.network.FriendlyByteBuf

private class HudConfigPayloadEncodeRef(private val receiver: HudConfigPayload.Companion) : Function2<HudConfigPayload, FriendlyByteBuf, Unit> {
  override fun invoke(p1: HudConfigPayload, p2: FriendlyByteBuf) = receiver.encode(p1, p2)
}
