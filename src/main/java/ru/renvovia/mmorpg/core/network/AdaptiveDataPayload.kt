/*
 * Carries adaptive progression data: a list of mob entries, each with points, deaths, samples and
 * a fixed-width build array, followed by the explore, band, select and text fields. The layout is
 * the count, then the entries, then the four trailing fields, so encode and decode must change
 * together. handle passes the decoded message to ClientPacketHandlers.onAdaptiveData through
 * client.
 */
package ru.renvovia.mmorpg.core.network

import java.util.function.Supplier

import net.minecraft.network.FriendlyByteBuf
import net.minecraftforge.network.NetworkEvent

import ru.renvovia.mmorpg.client.network.ClientPacketHandlers
import ru.renvovia.mmorpg.core.adaptive.AdaptiveProgression

data class AdaptiveDataPayload(
    val entries: List<AdaptiveProgression.Entry>,
    val explore: Float,
    val band: Int,
    val select: String,
    val text: String
) {
    companion object {
        fun encode(msg: AdaptiveDataPayload, buf: FriendlyByteBuf) {
            // This must match branches in decode, because each entry carries exactly this many
            // build values and nothing on the wire records the width.
            val branches = 5
            buf.m_130130_(msg.entries.size)
            // A build of [3, 1] ends its entry with 3, 1, 0, 0, 0, and any values past index 4 are
            // not sent.
            msg.entries.forEach {
                buf.m_130070_(it.id)
                buf.m_130130_(it.points)
                buf.m_130130_(it.deaths)
                buf.m_130130_(it.samples)
                // Недостающие ветки пишутся нулями
                for (i in 0 until branches) buf.m_130130_(it.build.getOrElse(i) { 0 })
            }
            buf.writeFloat(msg.explore)
            buf.m_130130_(msg.band)
            buf.m_130070_(msg.select)
            buf.m_130070_(msg.text)
        }

        fun decode(buf: FriendlyByteBuf): AdaptiveDataPayload {
            val branches = 5
            val n = buf.m_130242_()
            val entries = mutableListOf<AdaptiveProgression.Entry>()
            repeat(n) {
                val id = buf.m_130277_()
                val p = buf.m_130242_(); val d = buf.m_130242_(); val s = buf.m_130242_()
                // The decoded build always has five elements, whatever the length of the array on
                // the sending side.
                val b = IntArray(branches) { buf.m_130242_() }
                entries += AdaptiveProgression.Entry(id, p, d, s, b)
            }
            // Arguments are read left to right, in the order encode wrote explore, band, select
            // and text.
            return AdaptiveDataPayload(entries, buf.readFloat(), buf.m_130242_(), buf.m_130277_(), buf.m_130277_())
        }

        fun handle(msg: AdaptiveDataPayload, ctx: Supplier<NetworkEvent.Context>) {
            client(ctx) { ClientPacketHandlers.onAdaptiveData(msg) }
        }
    }
}
