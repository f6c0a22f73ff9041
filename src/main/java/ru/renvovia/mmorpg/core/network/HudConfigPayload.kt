/*
 * Sends a HUD layout command from server to client: an operation name and two float coordinates,
 * which the client passes to ClientHudSettings.applyCommand.
 */
package ru.renvovia.mmorpg.core.network

import java.util.function.Supplier

import net.minecraft.network.FriendlyByteBuf
import net.minecraftforge.network.NetworkEvent

import ru.renvovia.mmorpg.client.data.ClientHudSettings

data class HudConfigPayload(val op: String, val x: Float, val y: Float) {
    companion object {
        fun encode(msg: HudConfigPayload, buf: FriendlyByteBuf) {
            // The fields are written as op, x, y, and decode reads them in that order. How they
            // are interpreted is left to applyCommand.
            buf.m_130070_(msg.op)
            buf.writeFloat(msg.x)
            buf.writeFloat(msg.y)
        }

        fun decode(buf: FriendlyByteBuf) = HudConfigPayload(buf.m_130277_(), buf.readFloat(), buf.readFloat())

        fun handle(msg: HudConfigPayload, ctx: Supplier<NetworkEvent.Context>) {
            ctx.client { ClientHudSettings.applyCommand(msg.op, msg.x, msg.y) }
        }
    }
}
