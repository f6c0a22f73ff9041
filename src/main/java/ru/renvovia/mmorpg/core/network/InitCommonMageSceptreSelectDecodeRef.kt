/*
 * Wraps MageSceptreSelectPayload's companion decode: calling this object with a buffer returns the
 * payload that decode produces.
 */
package ru.renvovia.mmorpg.core.network

import net.minecraft.network.FriendlyByteBuf

private class InitCommonMageSceptreSelectDecodeRef(private val receiver: MageSceptreSelectPayload.Companion) {
    operator fun invoke(buf: FriendlyByteBuf): MageSceptreSelectPayload {
        return receiver.decode(buf)
    }
}
