/*
 * Wraps MageRadialSpellPayload's companion decode as a Kotlin function value returning a payload
 * for a buffer.
 */
package ru.renvovia.mmorpg.core.network

import net.minecraft.network.FriendlyByteBuf

internal class MageRadialSpellDecoder(private val receiver: MageRadialSpellPayload.Companion) : (FriendlyByteBuf) -> MageRadialSpellPayload {
    override fun invoke(p1: FriendlyByteBuf): MageRadialSpellPayload = receiver.decode(p1)
}
