/*
 * Wraps DruidRadialActionPayload's companion decode as a Kotlin function value returning a payload
 * for a buffer.
 */
package ru.renvovia.mmorpg.core.network

import net.minecraft.network.FriendlyByteBuf

internal class DruidRadialActionDecoder(private val receiver: DruidRadialActionPayload.Companion) : (FriendlyByteBuf) -> DruidRadialActionPayload {
    override fun invoke(p1: FriendlyByteBuf): DruidRadialActionPayload = receiver.decode(p1)
}
