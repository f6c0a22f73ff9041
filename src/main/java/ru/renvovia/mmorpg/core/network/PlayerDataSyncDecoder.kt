/*
 * Wraps PlayerDataSyncPayload's companion decode as a function value returning a payload for a
 * buffer.
 */
package ru.renvovia.mmorpg.core.network

import net.minecraft.network.FriendlyByteBuf

internal class PlayerDataSyncDecoder(private val receiver: PlayerDataSyncPayload.Companion) : (FriendlyByteBuf) -> PlayerDataSyncPayload {
    override fun invoke(p1: FriendlyByteBuf): PlayerDataSyncPayload = receiver.decode(p1)
}
