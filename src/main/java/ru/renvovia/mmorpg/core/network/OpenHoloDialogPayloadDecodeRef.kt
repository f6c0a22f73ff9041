/*
 * Wraps the OpenHoloDialogPayload companion so its decode, building a payload from a buffer, can
 * be passed as a function.
 */
package ru.renvovia.mmorpg.core.network

import net.minecraft.network.FriendlyByteBuf

private class OpenHoloDialogPayloadDecodeRef(private val receiver: OpenHoloDialogPayload.Companion) : Function1<FriendlyByteBuf, OpenHoloDialogPayload> {
  override fun invoke(p1: FriendlyByteBuf) = receiver.decode(p1)
}
