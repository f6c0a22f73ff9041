package ru.renvovia.mmorpg.core.network

import java.util.function.Supplier
import net.minecraftforge.api.distmarker.Dist
import net.minecraftforge.fml.DistExecutor
import net.minecraftforge.network.NetworkEvent

// Ставит действие в очередь основного потока и выполняет его только на клиенте.
internal fun client(ctx: Supplier<NetworkEvent.Context>, action: () -> Unit) {
    val context = ctx.get()
    context.enqueueWork {
        // Skipped on a dedicated server, though the packet still counts as handled.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT) { Runnable { action() } }
    }
    // Set at once, before the queued work runs.
    context.packetHandled = true
}
