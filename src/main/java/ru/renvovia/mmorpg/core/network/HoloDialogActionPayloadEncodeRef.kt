/*
 * Wraps the HoloDialogActionPayload companion so its encode, writing a payload into the given
 * buffer, can be passed as a function value, returning Unit.
 */
package ru.renvovia.mmorpg.core.network

import net.minecraft.network.FriendlyByteBuf

private class HoloDialogActionPayloadEncodeRef(private val receiver: HoloDialogActionPayload.Companion) : Function2<HoloDialogActionPayload, FriendlyByteBuf, Unit> {
  override fun invoke(p1: HoloDialogActionPayload, p2: FriendlyByteBuf) = receiver.encode(p1, p2)
}
