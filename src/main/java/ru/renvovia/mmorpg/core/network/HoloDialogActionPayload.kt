/*
 * Handles a dialog action sent by a client for a holo entity. The queued work looks up the entity
 * by id in the sender's level. It ignores the request if the entity is not a HoloEntity or is too
 * far away. Otherwise it dispatches on the action string: trade opens trading, an anim: prefix
 * plays the named animation, and a path: prefix runs the named HoloPath and shows any nonempty
 * reply to the player as chat.
 */
package ru.renvovia.mmorpg.core.network

import java.util.function.Supplier

import net.minecraft.network.FriendlyByteBuf
import net.minecraft.network.chat.Component
import net.minecraft.server.level.ServerLevel
import net.minecraftforge.network.NetworkEvent

import ru.renvovia.mmorpg.core.entity.HoloEntity
import ru.renvovia.mmorpg.core.entity.HoloPath

data class HoloDialogActionPayload(val entityId: Int, val action: String) {
    companion object {
        fun encode(msg: HoloDialogActionPayload, buf: FriendlyByteBuf) {
            buf.m_130130_(msg.entityId)
            // Both the write and the read use a 64 length limit for the action, so encode and
            // decode stay symmetric.
            buf.m_130072_(msg.action, 64)
        }

        fun decode(buf: FriendlyByteBuf) = HoloDialogActionPayload(buf.m_130242_(), buf.m_130136_(64))

        fun handle(msg: HoloDialogActionPayload, ctx: Supplier<NetworkEvent.Context>) {
            val c = ctx.get()
            c.enqueueWork {
                val player = c.sender ?: return@enqueueWork
                val entity = player.m_9236_().m_6815_(msg.entityId) as? HoloEntity ?: return@enqueueWork
                // squared distance
                if (player.m_20280_(entity) > 64.0) return@enqueueWork
                if (msg.action == "trade") entity.openTradeFor(player)
                else if (msg.action.startsWith("anim:")) entity.playTest(msg.action.removePrefix("anim:"), System.currentTimeMillis())
                else if (msg.action.startsWith("path:")) {
                    val level = player.m_9236_() as? ServerLevel ?: return@enqueueWork
                    val reply = HoloPath.play(level, player, msg.action.removePrefix("path:"), 1)
                    if (reply.isNotEmpty()) player.m_5661_(Component.m_237113_(reply), false)
                }
            }
            c.packetHandled = true
        }
    }
}
