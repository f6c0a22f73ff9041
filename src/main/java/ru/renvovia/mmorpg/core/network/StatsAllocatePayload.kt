/*
 * Carries a client request to spend stat points and applies it on the server. The stat name and
 * point count travel as a UTF string and then a VarInt, so encode and decode must keep that order.
 * The handler checks the stats menu permission and decides whether the spend needs a respec
 * window. It then calls allocate and resyncs the player's stats only when that call succeeds.
 */
package ru.renvovia.mmorpg.core.network

import java.util.function.Supplier

import net.minecraft.network.FriendlyByteBuf
import net.minecraft.network.chat.Component
import net.minecraftforge.network.NetworkEvent

import ru.renvovia.mmorpg.core.data.MorpgCapabilities
import ru.renvovia.mmorpg.core.permission.MorpgPermissions

data class StatsAllocatePayload(val stat: String, val points: Int) {
    companion object {
        fun encode(msg: StatsAllocatePayload, buf: FriendlyByteBuf) {
            buf.writeUtf(msg.stat)
            buf.writeVarInt(msg.points)
        }

        fun decode(buf: FriendlyByteBuf) = StatsAllocatePayload(buf.readUtf(), buf.readVarInt())

        fun handle(msg: StatsAllocatePayload, ctx: Supplier<NetworkEvent.Context>) {
            val c = ctx.get()
            // The work runs later on the server thread, while packetHandled below is set at once.
            c.enqueueWork {
                val player = c.sender ?: return@enqueueWork
                if (!MorpgPermissions.hasMenu(player, "stats")) {
                    MorpgPermissions.deny(player, "mmorpg.menu.stats")
                    return@enqueueWork
                }
                val data = MorpgCapabilities.get(player) ?: return@enqueueWork
                val canAlloc = data.canAllocate()
                val canRespec = data.isRespecAvailable()
                // До 10 уровня очки можно вкладывать без открытия окна перераспределения.
                val openRespecFreeEarly = data.level < 10
                if (!canAlloc && !canRespec && !openRespecFreeEarly) {
                    player.displayClientMessage(Component.translatable("command.dispersion.stats.not_enough_points"), false)
                    return@enqueueWork
                }
                // Example: at level 12 with canAllocate false and respec available, the window
                // opens and allocate gets true. At level 5 the window is skipped but allocate
                // still gets true. At level 12 with canAllocate true, allocate gets false.
                if (!canAlloc && !openRespecFreeEarly) {
                    data.beginRespecWindow()
                }
                // Lowercasing lets "STR" and "str" reach the same stat.
                val s = msg.stat.lowercase()
                if (!data.allocate(s, msg.points, !canAlloc || openRespecFreeEarly)) {
                    player.displayClientMessage(Component.translatable("command.dispersion.stats.not_enough_points"), false)
                    return@enqueueWork
                }
                MorpgNetworking.syncPlayer(player, "stats")
            }
            c.packetHandled = true
        }
    }
}
