/*
 * Adapts PlayerDataSyncPayload's companion encode into a Kotlin function value taking the payload
 * and its buffer.
 */
package ru.renvovia.mmorpg.core.network

import net.minecraft.network.FriendlyByteBuf

internal class PlayerDataSyncEncoder(private val receiver: PlayerDataSyncPayload.Companion) : (PlayerDataSyncPayload, FriendlyByteBuf) -> Unit {
    override fun invoke(p1: PlayerDataSyncPayload, p2: FriendlyByteBuf) = receiver.encode(p1, p2)
}
