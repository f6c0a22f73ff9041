/*
 * Invoking this object passes a sceptre-select payload and its target buffer unchanged to the
 * companion's encode, which does the writing.
 */
package ru.renvovia.mmorpg.core.network

import net.minecraft.network.FriendlyByteBuf

private class InitCommonMageSceptreSelectEncodeRef(private val receiver: MageSceptreSelectPayload.Companion) {
    operator fun invoke(payload: MageSceptreSelectPayload, buf: FriendlyByteBuf) {
        receiver.encode(payload, buf)
    }
}
