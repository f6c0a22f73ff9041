/*
 * Carries a list of integer ids plus a tick count, and its handler passes both to
 * ClientHunterMark.apply through the client helper. encode writes the id count first, so decode
 * knows how many ids to read before the ticks.
 */
package ru.renvovia.mmorpg.core.network

import java.util.function.Supplier

import net.minecraft.network.FriendlyByteBuf
import net.minecraftforge.network.NetworkEvent

import ru.renvovia.mmorpg.client.overlay.ClientHunterMark

data class HunterMarkPayload(val ids: List<Int>, val ticks: Int) {

    companion object {
        fun encode(msg: HunterMarkPayload, buf: FriendlyByteBuf) {
            buf.m_130130_(msg.ids.size)
            for (id in msg.ids) buf.m_130130_(id)
            buf.m_130130_(msg.ticks)
        }

        fun decode(buf: FriendlyByteBuf): HunterMarkPayload {
            // n comes from the buffer, so an empty list decodes as n = 0 and the loop reads
            // nothing.
            val n = buf.m_130242_()
            val l = ArrayList<Int>(n)
            for (i in 0 until n) l.add(buf.m_130242_())
            // ticks is read last to match encode; changing the order on either side misreads every
            // later field.
            return HunterMarkPayload(l, buf.m_130242_())
        }

        fun handle(msg: HunterMarkPayload, ctx: Supplier<NetworkEvent.Context>) {
            client(ctx) { ClientHunterMark.apply(msg.ids, msg.ticks) }
        }
    }
}
