/*
 * Adapts DruidRadialActionPayload's companion encode into a Kotlin function value taking the
 * payload and its target buffer.
 */
package ru.renvovia.mmorpg.core.network

import net.minecraft.network.FriendlyByteBuf

internal class DruidRadialActionEncoder(private val receiver: DruidRadialActionPayload.Companion) : (DruidRadialActionPayload, FriendlyByteBuf) -> Unit {
    override fun invoke(p1: DruidRadialActionPayload, p2: FriendlyByteBuf) = receiver.encode(p1, p2)
}
