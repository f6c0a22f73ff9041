/*
 * Invoking this object writes a druid radial action payload by passing it, with the given buffer,
 * directly to the companion's encode.
 */
package ru.renvovia.mmorpg.core.network

import net.minecraft.network.FriendlyByteBuf

private class InitCommonDruidRadialActionEncodeRef(private val receiver: DruidRadialActionPayload.Companion) {
    operator fun invoke(payload: DruidRadialActionPayload, buf: FriendlyByteBuf) {
        receiver.encode(payload, buf)
    }
}
