/*
 * Sends an entity id with two long values, end and total, and stores them in ClientState as that
 * entity's tear mark on the client. The fields are written as VarInt, long, long, and decode reads
 * them back in the same order.
 */
package ru.renvovia.mmorpg.core.network

import java.util.function.Supplier

import net.minecraft.network.FriendlyByteBuf
import net.minecraftforge.network.NetworkEvent

import ru.renvovia.mmorpg.client.data.ClientState

data class TearMarkPayload(val entityId: Int, val end: Long, val total: Long) {
    companion object {
        fun encode(msg: TearMarkPayload, buf: FriendlyByteBuf) {
            buf.writeVarInt(msg.entityId)
            buf.writeLong(msg.end)
            buf.writeLong(msg.total)
        }

        fun decode(buf: FriendlyByteBuf) = TearMarkPayload(buf.readVarInt(), buf.readLong(), buf.readLong())
        fun handle(msg: TearMarkPayload, ctx: Supplier<NetworkEvent.Context>) {
            client(ctx) {
                ClientState.setTearMark(
                    msg.entityId,
                    msg.end,
                    msg.total,
                )
            }
        }
    }
}
