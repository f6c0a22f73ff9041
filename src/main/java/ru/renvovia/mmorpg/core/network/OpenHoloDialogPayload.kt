/*
 * Sends an entity id plus two string lists, clip ids and routes, to the client for a holo dialog.
 * encode writes the id, then each list as a count followed by its strings. decode reads them back
 * in that exact order and rebuilds the payload. handle does its own threading instead of going
 * through client(ctx).
 */
package ru.renvovia.mmorpg.core.network

import java.util.function.Supplier

import net.minecraft.network.FriendlyByteBuf
import net.minecraftforge.api.distmarker.Dist
import net.minecraftforge.fml.DistExecutor
import net.minecraftforge.network.NetworkEvent

import ru.renvovia.mmorpg.client.network.ClientPacketHandlers

/**
 * S → C: открыть голо-диалог для NPC с заданными clip-id'ами и маршрутами.
 */
data class OpenHoloDialogPayload(
    val entityId: Int,
    val clips: List<String>,
    val routes: List<String>,
) {
    companion object {
        fun encode(msg: OpenHoloDialogPayload, buf: FriendlyByteBuf) {
            buf.m_130130_(msg.entityId)
            buf.m_130130_(msg.clips.size)
            msg.clips.forEach { buf.m_130070_(it) }
            buf.m_130130_(msg.routes.size)
            msg.routes.forEach { buf.m_130070_(it) }
        }

        fun decode(buf: FriendlyByteBuf): OpenHoloDialogPayload {
            val id = buf.m_130242_()
            val clipCount = buf.m_130242_()
            val clips = ArrayList<String>(clipCount).also { list -> repeat(clipCount) { list.add(buf.m_130277_()) } }
            val routeCount = buf.m_130242_()
            val routes = ArrayList<String>(routeCount).also { list -> repeat(routeCount) { list.add(buf.m_130277_()) } }
            return OpenHoloDialogPayload(id, clips, routes)
        }

        fun handle(msg: OpenHoloDialogPayload, ctx: Supplier<NetworkEvent.Context>) {
            val c = ctx.get()
            c.enqueueWork {
                // enqueueWork defers the call to the game's main thread, and
                // unsafeRunWhenOn(Dist.CLIENT) runs the inner Runnable only on the client
                // distribution, so ClientPacketHandlers is not touched on a dedicated server.
                DistExecutor.unsafeRunWhenOn(Dist.CLIENT) {
                    Runnable {
                        ClientPacketHandlers.onOpenHoloDialog(msg)
                    }
                }
            }
            // Set right after queuing, before the queued work has actually run.
            c.packetHandled = true
        }
    }
}
