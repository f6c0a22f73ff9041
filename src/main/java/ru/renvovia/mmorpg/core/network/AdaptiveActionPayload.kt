/*
 * Lets a sender ask the server to apply an adaptive progression action to a mob id with an amount.
 * The server then sends the text that AdaptiveProgression returns back to that same player.
 */
package ru.renvovia.mmorpg.core.network

import java.util.function.Supplier

import net.minecraft.network.FriendlyByteBuf
import net.minecraftforge.network.NetworkEvent

import ru.renvovia.mmorpg.core.adaptive.AdaptiveProgression

data class AdaptiveActionPayload(val mob: String, val action: Int, val amount: Float) {
    companion object {
        fun encode(msg: AdaptiveActionPayload, buf: FriendlyByteBuf) {
            buf.m_130070_(msg.mob)
            buf.m_130130_(msg.action)
            buf.writeFloat(msg.amount)
        }

        fun decode(buf: FriendlyByteBuf) = AdaptiveActionPayload(buf.m_130277_(), buf.m_130242_(), buf.readFloat())

        fun handle(msg: AdaptiveActionPayload, ctx: Supplier<NetworkEvent.Context>) {
            val c = ctx.get()
            c.enqueueWork {
                val p = c.sender ?: return@enqueueWork
                // The request is dropped unless p.m_20310_(2) is true; in that case nothing is
                // applied and nothing is sent back.
                if (!p.m_20310_(2)) return@enqueueWork
                val text = AdaptiveProgression.handleAction(msg.mob, msg.action, msg.amount)
                // The reply goes only to the player who sent the request, along with the mob id it
                // concerned.
                MorpgNetworking.sendAdaptive(p, text, msg.mob)
            }
            c.packetHandled = true
        }
    }
}
