/*
 * Wraps the OpenHoloDialogPayload companion so its encode, writing a payload into the given
 * buffer, can be passed as a function value.
 */
package ru.renvovia.mmorpg.core.network

import net.minecraft.network.FriendlyByteBuf

private class OpenHoloDialogPayloadEncodeRef(private val receiver: OpenHoloDialogPayload.Companion) : Function2<OpenHoloDialogPayload, FriendlyByteBuf, Unit> {
  override fun invoke(p1: OpenHoloDialogPayload, p2: FriendlyByteBuf) = receiver.encode(p1, p2)
}
