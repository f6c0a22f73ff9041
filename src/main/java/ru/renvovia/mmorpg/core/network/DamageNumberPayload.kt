/*
 * Tells a client to show a floating damage number above the entity with the given network id,
 * passing amount and kind unchanged to ClientDamageNumbers.spawn.
 */
package ru.renvovia.mmorpg.core.network

import java.util.function.Supplier

import net.minecraft.network.FriendlyByteBuf
import net.minecraftforge.network.NetworkEvent

import ru.renvovia.mmorpg.client.render.ClientDamageNumbers

/** Всплывающее число урона над сущностью. */
data class DamageNumberPayload(val entityId: Int, val amount: Float, val kind: Int) {
    companion object {
        fun encode(msg: DamageNumberPayload, buf: FriendlyByteBuf) {
            buf.writeVarInt(msg.entityId)
            buf.writeFloat(msg.amount)
            buf.writeVarInt(msg.kind)
        }
        /**
         * Fields are read in the order encode writes them: entity id, amount, kind.
         */
        fun decode(buf: FriendlyByteBuf) = DamageNumberPayload(buf.readVarInt(), buf.readFloat(), buf.readVarInt())
        fun handle(msg: DamageNumberPayload, ctx: Supplier<NetworkEvent.Context>) {
            // The spawn call is handed to client together with the context.
            client(ctx) {
                ClientDamageNumbers.spawn(msg)
            }
        }
    }
}
