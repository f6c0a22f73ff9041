/*
 * Adapts MageRadialSpellPayload's companion encode into a Kotlin function value taking the payload
 * and its buffer.
 */
package ru.renvovia.mmorpg.core.network

import net.minecraft.network.FriendlyByteBuf

internal class MageRadialSpellEncoder(private val receiver: MageRadialSpellPayload.Companion) : (MageRadialSpellPayload, FriendlyByteBuf) -> Unit {
    override fun invoke(p1: MageRadialSpellPayload, p2: FriendlyByteBuf) = receiver.encode(p1, p2)
}
