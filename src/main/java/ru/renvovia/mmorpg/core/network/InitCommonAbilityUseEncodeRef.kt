/*
 * Calling this object with an ability-use payload and a buffer passes both unchanged to the
 * companion's encode, and returns nothing.
 */
package ru.renvovia.mmorpg.core.network

import net.minecraft.network.FriendlyByteBuf

private class InitCommonAbilityUseEncodeRef(private val receiver: AbilityUsePayload.Companion) {
    operator fun invoke(payload: AbilityUsePayload, buf: FriendlyByteBuf) {
        receiver.encode(payload, buf)
    }
}
