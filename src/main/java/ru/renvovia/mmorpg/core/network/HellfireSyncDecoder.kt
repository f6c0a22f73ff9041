/*
 * Presents HellfireSyncPayload's companion decode as a function value that builds a payload from
 * the incoming buffer.
 */
package ru.renvovia.mmorpg.core.network

import net.minecraft.network.FriendlyByteBuf

internal class HellfireSyncDecoder(
    private val receiver: HellfireSyncPayload.Companion,
) : (FriendlyByteBuf) -> HellfireSyncPayload {
    override fun invoke(buffer: FriendlyByteBuf): HellfireSyncPayload = receiver.decode(buffer)
}
