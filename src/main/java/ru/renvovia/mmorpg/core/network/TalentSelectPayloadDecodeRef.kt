/*
 * Wraps the TalentSelectPayload companion so its decode, building a payload from a buffer, can be
 * passed as a function.
 */
package ru.renvovia.mmorpg.core.network

import net.minecraft.network.FriendlyByteBuf

private class TalentSelectPayloadDecodeRef(private val receiver: TalentSelectPayload.Companion) : Function1<FriendlyByteBuf, TalentSelectPayload> {
  override fun invoke(p1: FriendlyByteBuf) = receiver.decode(p1)
}
