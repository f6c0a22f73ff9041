/*
 * Calling this object with a mage radial spell payload and a buffer hands both to the companion's
 * encode.
 */
package ru.renvovia.mmorpg.core.network

import net.minecraft.network.FriendlyByteBuf

private class InitCommonMageRadialSpellEncodeRef(private val receiver: MageRadialSpellPayload.Companion) {
    operator fun invoke(payload: MageRadialSpellPayload, buf: FriendlyByteBuf) {
        receiver.encode(payload, buf)
    }
}
