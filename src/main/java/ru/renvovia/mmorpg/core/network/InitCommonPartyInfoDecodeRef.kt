/*
 * Wraps PartyInfoPayload's companion decode so that calling this object with a buffer returns the
 * decoded payload.
 */
package ru.renvovia.mmorpg.core.network

import net.minecraft.network.FriendlyByteBuf

private class InitCommonPartyInfoDecodeRef(private val receiver: PartyInfoPayload.Companion) {
    operator fun invoke(buf: FriendlyByteBuf): PartyInfoPayload {
        return receiver.decode(buf)
    }
}
