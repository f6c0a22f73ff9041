/*
 * Wraps DruidRadialActionPayload's companion decode: invoking this object with a buffer returns
 * whatever payload that decode builds from it.
 */
package ru.renvovia.mmorpg.core.network

import net.minecraft.network.FriendlyByteBuf

private class InitCommonDruidRadialActionDecodeRef(private val receiver: DruidRadialActionPayload.Companion) {
    operator fun invoke(buf: FriendlyByteBuf): DruidRadialActionPayload {
        return receiver.decode(buf)
    }
}
