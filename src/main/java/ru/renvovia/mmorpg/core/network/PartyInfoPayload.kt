/*
 * Sends the player's party to the client as a list of members. encode writes the member count,
 * then for each member its name, level, classId, hp and maxHp. decode reads them in the same
 * order, and handle forwards the result to ClientPacketHandlers.onPartyInfo inside client(ctx).
 */
package ru.renvovia.mmorpg.core.network

import java.util.function.Supplier

import net.minecraft.network.FriendlyByteBuf
import net.minecraftforge.network.NetworkEvent

import ru.renvovia.mmorpg.client.network.ClientPacketHandlers

/**
 * S→C: состояние группы игрока — список участников.
 */
data class PartyInfoPayload(val members: List<PartyMember>) {
    data class PartyMember(
        val name: String, val level: Int, val classId: String,
        val hp: Float, val maxHp: Float,
    )

    companion object {
        fun encode(msg: PartyInfoPayload, buf: FriendlyByteBuf) {
            buf.m_130130_(msg.members.size)
            for (m in msg.members) {
                buf.m_130070_(m.name)
                buf.m_130130_(m.level)
                buf.m_130070_(m.classId)
                buf.writeFloat(m.hp)
                buf.writeFloat(m.maxHp)
            }
        }
        fun decode(buf: FriendlyByteBuf): PartyInfoPayload {
            val n = buf.m_130242_()
            val out = ArrayList<PartyMember>(n)
            repeat(n) {
                // Kotlin evaluates named arguments in the order they are written, so listing them
                // as name, level, classId, hp, maxHp keeps the reads aligned with encode's writes;
                // reordering these lines would corrupt every later member.
                out.add(PartyMember(
                    name = buf.m_130277_(),
                    level = buf.m_130242_(),
                    classId = buf.m_130277_(),
                    hp = buf.readFloat(),
                    maxHp = buf.readFloat(),
                ))
            }
            return PartyInfoPayload(out)
        }
        fun handle(msg: PartyInfoPayload, ctx: Supplier<NetworkEvent.Context>) =
            client(ctx) { ClientPacketHandlers.onPartyInfo(msg) }
    }
}
