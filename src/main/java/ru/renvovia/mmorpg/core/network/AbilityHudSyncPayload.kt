/*
 * Carries the ability HUD state: a class label and id, two druid flags and a list of ability
 * entries, each with a name, a passive flag, a state byte and the remaining milliseconds. The
 * buffer has no field tags, so encode and decode must keep the same field order. handle passes the
 * decoded message to ClientPacketHandlers.onAbilityHud through client.
 */
package ru.renvovia.mmorpg.core.network

import java.util.function.Supplier

import net.minecraft.network.FriendlyByteBuf
import net.minecraftforge.network.NetworkEvent

import ru.renvovia.mmorpg.client.network.ClientPacketHandlers

data class AbilityHudSyncPayload(
    val classLabel: String,
    val classId: String,
    val druidPetsAggroed: Boolean,
    val druidFollowExpanded: Boolean,
    val entries: List<AbilityHudEntry>
) {
    data class AbilityHudEntry(
        val name: String,
        val passive: Boolean,
        val state: Byte,
        val remainingMs: Long
    )

    companion object {
        fun encode(msg: AbilityHudSyncPayload, buf: FriendlyByteBuf) {
            buf.m_130070_(msg.classLabel)
            buf.m_130070_(msg.classId)
            buf.writeBoolean(msg.druidPetsAggroed)
            buf.writeBoolean(msg.druidFollowExpanded)
            // The entry count goes ahead of the entries so decode knows how many to read; an empty
            // list writes only the count.
            buf.m_130130_(msg.entries.size)
            for (e in msg.entries) {
                buf.m_130070_(e.name)
                buf.writeBoolean(e.passive)
                // writeByte takes an Int, so state is widened here, and readByte in decode gives
                // it back as a Byte.
                buf.writeByte(e.state.toInt())
                buf.writeLong(e.remainingMs)
            }
        }

        fun decode(buf: FriendlyByteBuf): AbilityHudSyncPayload {
            val label = buf.m_130277_()
            val classId = buf.m_130277_()
            val aggro = buf.readBoolean()
            val follow = buf.readBoolean()
            val n = buf.m_130242_()
            val list = ArrayList<AbilityHudEntry>(n)
            for (i in 0 until n) {
                // Kotlin evaluates constructor arguments left to right, so the reads match the
                // write order name, passive, state, remainingMs.
                list.add(AbilityHudEntry(buf.m_130277_(), buf.readBoolean(), buf.readByte(), buf.readLong()))
            }
            return AbilityHudSyncPayload(label, classId, aggro, follow, list)
        }

        fun handle(msg: AbilityHudSyncPayload, ctx: Supplier<NetworkEvent.Context>) {
            client(ctx) { ClientPacketHandlers.onAbilityHud(msg) }
        }
    }
}
