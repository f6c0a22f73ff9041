/*
 * Wraps MageRadialSpellPayload's companion decode so that calling this object with a buffer yields
 * the decoded payload.
 */
package ru.renvovia.mmorpg.core.network

import net.minecraft.network.FriendlyByteBuf

private class InitCommonMageRadialSpellDecodeRef(private val receiver: MageRadialSpellPayload.Companion) {
    operator fun invoke(buf: FriendlyByteBuf): MageRadialSpellPayload {
        return receiver.decode(buf)
    }
}
