/*
 * Presents HellfireSyncPayload's companion encode as a two-argument function value; payload and
 * buffer reach encode exactly as received here.
 */
package ru.renvovia.mmorpg.core.network

import net.minecraft.network.FriendlyByteBuf

internal class HellfireSyncEncoder(
    private val receiver: HellfireSyncPayload.Companion,
) : (HellfireSyncPayload, FriendlyByteBuf) -> Unit {
    override fun invoke(payload: HellfireSyncPayload, buffer: FriendlyByteBuf) {
        receiver.encode(payload, buffer)
    }
}
