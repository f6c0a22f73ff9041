/*
 * Asks the server to use the sender's active ability, one packet per use. The payload holds a
 * single byte that handle never reads.
 */
package ru.renvovia.mmorpg.core.network

import java.util.function.Supplier

import net.minecraft.network.FriendlyByteBuf
import net.minecraftforge.network.NetworkEvent

import ru.renvovia.mmorpg.core.ability.MorpgAbilityLookup
import ru.renvovia.mmorpg.core.data.MorpgCapabilities

/** Один пакет = одно использование активной способности. */
data class AbilityUsePayload(val none: Byte = 0) {
    companion object {
        fun encode(msg: AbilityUsePayload, buf: FriendlyByteBuf) {
            buf.writeByte(msg.none.toInt())
        }

        fun decode(buf: FriendlyByteBuf): AbilityUsePayload = AbilityUsePayload(buf.readByte())

        fun handle(msg: AbilityUsePayload, ctx: Supplier<NetworkEvent.Context>) {
            val c = ctx.get()
            // Inside the queued work the handler stops early if the context has no sender or the
            // player has no MorpgCapabilities data; otherwise it passes the current wall-clock
            // milliseconds to safeCall.
            c.enqueueWork {
                val player = c.sender ?: return@enqueueWork
                val data = MorpgCapabilities.get(player) ?: return@enqueueWork
                MorpgAbilityLookup.safeCall(player, data, System.currentTimeMillis())
            }
            // The packet is marked handled at once, before the queued work runs.
            c.packetHandled = true
        }
    }
}
