/*
 * Wraps PlayerDataSyncPayload's companion decode: invoking this object with a buffer returns
 * whatever payload that decode reads.
 */
package ru.renvovia.mmorpg.core.network

import net.minecraft.network.FriendlyByteBuf

private class InitCommonPlayerDataSyncDecodeRef(private val receiver: PlayerDataSyncPayload.Companion) {
    operator fun invoke(buf: FriendlyByteBuf): PlayerDataSyncPayload {
        return receiver.decode(buf)
    }
}
