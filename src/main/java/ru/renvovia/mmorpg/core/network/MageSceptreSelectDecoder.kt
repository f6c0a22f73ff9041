/*
 * Wraps MageSceptreSelectPayload's companion decode as a Kotlin function value returning a payload
 * for a buffer.
 */
package ru.renvovia.mmorpg.core.network

import net.minecraft.network.FriendlyByteBuf

internal class MageSceptreSelectDecoder(private val receiver: MageSceptreSelectPayload.Companion) : (FriendlyByteBuf) -> MageSceptreSelectPayload {
    override fun invoke(p1: FriendlyByteBuf): MageSceptreSelectPayload = receiver.decode(p1)
}
