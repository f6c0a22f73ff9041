/*
 * Wraps the AbilityUsePayload companion's decode so that calling this object with a buffer returns
 * the payload decode reads.
 */
package ru.renvovia.mmorpg.core.network

import net.minecraft.network.FriendlyByteBuf

private class InitCommonAbilityUseDecodeRef(private val receiver: AbilityUsePayload.Companion) {
    operator fun invoke(buf: FriendlyByteBuf): AbilityUsePayload {
        return receiver.decode(buf)
    }
}
