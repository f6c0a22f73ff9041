/*
 * Carries current and maximum stamina as two doubles, encoded and decoded in matching order, then
 * forwarded to the client handler.
 */
package ru.renvovia.mmorpg.core.network

import java.util.function.Supplier

import net.minecraft.network.FriendlyByteBuf
import net.minecraftforge.network.NetworkEvent

import ru.renvovia.mmorpg.client.network.ClientPacketHandlers

/**
 * Пакет синхронизации стамины.
 */
data class StaminaSyncPayload(val stamina: Double, val maxStamina: Double) {
    companion object {
        /**
         * Field order must match decode, which reads stamina first; reordering one side swaps the
         * values.
         */
        fun encode(msg: StaminaSyncPayload, buf: FriendlyByteBuf) {
            buf.writeDouble(msg.stamina)
            buf.writeDouble(msg.maxStamina)
        }

        fun decode(buf: FriendlyByteBuf): StaminaSyncPayload =
            StaminaSyncPayload(buf.readDouble(), buf.readDouble())

        fun handle(msg: StaminaSyncPayload, ctx: Supplier<NetworkEvent.Context>) {
            // The lambda forwarding to ClientPacketHandlers.onStamina is passed to client with the
            // context.
            client(ctx) { ClientPacketHandlers.onStamina(msg) }
        }
    }
}
