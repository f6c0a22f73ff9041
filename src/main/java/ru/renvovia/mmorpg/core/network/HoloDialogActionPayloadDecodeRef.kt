/*
 * Wraps the HoloDialogActionPayload companion so its decode, building a payload from a buffer, can
 * be passed as a function.
 */
package ru.renvovia.mmorpg.core.network

import net.minecraft.network.FriendlyByteBuf

private class HoloDialogActionPayloadDecodeRef(private val receiver: HoloDialogActionPayload.Companion) : Function1<FriendlyByteBuf, HoloDialogActionPayload> {
  override fun invoke(p1: FriendlyByteBuf) = receiver.decode(p1)
}
