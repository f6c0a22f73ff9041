/*
 * Adapts MageSceptreSelectPayload's companion encode into a Kotlin function value taking the
 * payload and its target buffer.
 */
package ru.renvovia.mmorpg.core.network

import net.minecraft.network.FriendlyByteBuf

internal class MageSceptreSelectEncoder(private val receiver: MageSceptreSelectPayload.Companion) : (MageSceptreSelectPayload, FriendlyByteBuf) -> Unit {
    override fun invoke(p1: MageSceptreSelectPayload, p2: FriendlyByteBuf) = receiver.encode(p1, p2)
}
