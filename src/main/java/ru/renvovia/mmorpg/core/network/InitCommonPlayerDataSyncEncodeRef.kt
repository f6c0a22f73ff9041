/*
 * Calling this object with a player data sync payload and a buffer passes both to the companion's
 * encode.
 */
package ru.renvovia.mmorpg.core.network

import net.minecraft.network.FriendlyByteBuf

private class InitCommonPlayerDataSyncEncodeRef(private val receiver: PlayerDataSyncPayload.Companion) {
    operator fun invoke(payload: PlayerDataSyncPayload, buf: FriendlyByteBuf) {
        receiver.encode(payload, buf)
    }
}
