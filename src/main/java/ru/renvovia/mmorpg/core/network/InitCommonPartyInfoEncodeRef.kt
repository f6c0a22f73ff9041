/*
 * Calling this object with a party info payload and a buffer forwards both unchanged to the
 * companion's encode.
 */
package ru.renvovia.mmorpg.core.network

import net.minecraft.network.FriendlyByteBuf

private class InitCommonPartyInfoEncodeRef(private val receiver: PartyInfoPayload.Companion) {
    operator fun invoke(payload: PartyInfoPayload, buf: FriendlyByteBuf) {
        receiver.encode(payload, buf)
    }
}
