/*
 * Sends the client's mods and resource packs to the server, where the handler stores the list per
 * player through MorpgClientInspect. Each list is written as a count followed by string fields in
 * a fixed order, with length caps: 128 for ids, names and titles, and 64 for versions. decode
 * reads with the same caps and bounds each count.
 */
package ru.renvovia.mmorpg.core.network

import java.util.function.Supplier

import net.minecraft.network.FriendlyByteBuf
import net.minecraftforge.network.NetworkEvent

import ru.renvovia.mmorpg.core.inspect.MorpgClientInspect

/** Список модов и ресурс-паков клиента (клиент → сервер). */
data class ClientInspectPayload(
    val mods: List<ModLine>,
    val packs: List<PackLine>
) {
    data class ModLine(val id: String, val name: String, val version: String)
    data class PackLine(val id: String, val title: String)

    companion object {
        fun encode(msg: ClientInspectPayload, buf: FriendlyByteBuf) {
            buf.writeVarInt(msg.mods.size)
            for (m in msg.mods) {
                // These max lengths match the readUtf limits in decode; writeUtf throws when a
                // string is longer than its cap.
                buf.writeUtf(m.id, 128)
                buf.writeUtf(m.name, 128)
                buf.writeUtf(m.version, 64)
            }
            buf.writeVarInt(msg.packs.size)
            for (p in msg.packs) {
                buf.writeUtf(p.id, 128)
                buf.writeUtf(p.title, 128)
            }
        }

        fun decode(buf: FriendlyByteBuf): ClientInspectPayload {
            // The count is clamped to 0..256; e.g. -5 gives an empty list and 300 gives 256 lines.
            val modCount = buf.readVarInt().coerceIn(0, 256)
            val mods = List(modCount) {
                ModLine(buf.readUtf(128), buf.readUtf(128), buf.readUtf(64))
            }
            // Pack counts are clamped the same way, to 0..64.
            val packCount = buf.readVarInt().coerceIn(0, 64)
            val packs = List(packCount) {
                PackLine(buf.readUtf(128), buf.readUtf(128))
            }
            return ClientInspectPayload(mods, packs)
        }

        fun handle(msg: ClientInspectPayload, ctx: Supplier<NetworkEvent.Context>) {
            val c = ctx.get()
            c.enqueueWork {
                val player = c.sender ?: return@enqueueWork
                // The sender is null when the packet did not come from a player, so nothing is
                // stored in that case.
                MorpgClientInspect.put(player, msg)
            }
            c.packetHandled = true
        }
    }
}
