/*
 * An empty message: when a client receives it, that client reports through
 * ClientInspectReporter.send. No bytes are written or read, so decode just builds a new instance.
 */
package ru.renvovia.mmorpg.core.network

import java.util.function.Supplier

import net.minecraft.network.FriendlyByteBuf
import net.minecraftforge.api.distmarker.Dist
import net.minecraftforge.fml.DistExecutor
import net.minecraftforge.network.NetworkEvent

import ru.renvovia.mmorpg.client.network.ClientInspectReporter

class InspectRequestPayload {

    companion object {
        fun encode(msg: InspectRequestPayload, buf: FriendlyByteBuf) {}
        fun decode(buf: FriendlyByteBuf) = InspectRequestPayload()

        fun handle(msg: InspectRequestPayload, ctx: Supplier<NetworkEvent.Context>) {
            val c = ctx.get()
            c.enqueueWork {
                // The Runnable runs only on the client dist, so a dedicated server skips the
                // report.
                DistExecutor.unsafeRunWhenOn(Dist.CLIENT) {
                    Runnable { ClientInspectReporter.send() }
                }
            }
            // Marked handled at once, while the queued work runs later.
            c.setPacketHandled(true)
        }
    }
}
