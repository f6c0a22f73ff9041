/*
 * Tells the client whether a mage cast is active, which spell it is and how long it lasts in
 * milliseconds. Handling stores all three through ClientState.setMageCast.
 */
package ru.renvovia.mmorpg.core.network

import java.util.function.Supplier

import net.minecraft.network.FriendlyByteBuf
import net.minecraftforge.network.NetworkEvent

import ru.renvovia.mmorpg.client.data.ClientState

/**
 * S2C: состояние каста мага.
 */
data class MageCastStatePayload(
    val active: Boolean,
    val spellId: String,
    val durationMs: Long
) {
    companion object {
        fun encode(msg: MageCastStatePayload, buf: FriendlyByteBuf) {
            buf.writeBoolean(msg.active)
            buf.m_130070_(msg.spellId)
            buf.writeLong(msg.durationMs)
        }

        /**
         * Reads boolean, string, long in the same order encode writes them; reordering either side
         * breaks the stream.
         */
        fun decode(buf: FriendlyByteBuf) = MageCastStatePayload(
            buf.readBoolean(),
            buf.m_130277_(),
            buf.readLong()
        )

        fun handle(msg: MageCastStatePayload, ctx: Supplier<NetworkEvent.Context>) {
            client(ctx) { ClientState.setMageCast(msg.active, msg.spellId, msg.durationMs) }
        }
    }
}
