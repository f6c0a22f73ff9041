/*
 * Serializes a player-state snapshot into a FriendlyByteBuf, rebuilds it on the receiving side,
 * then hands the rebuilt object to the client handler. encode and decode form a positional format
 * with no field tags or version, so both must walk the fields in the same order. handle runs after
 * decode and only forwards the message.
 */
package ru.renvovia.mmorpg.core.network

import java.util.function.Supplier

import net.minecraft.network.FriendlyByteBuf
import net.minecraftforge.network.NetworkEvent

import ru.renvovia.mmorpg.client.network.ClientPacketHandlers

/**
 * Сервер -> клиент: полный снимок состояния игрока для HUD и экранов.
 */
data class PlayerDataSyncPayload(
    val classId: String,
    val level: Int,
    val experience: Int,
    val requiredExp: Int,
    val str: Int, val agi: Int, val intStat: Int, val end: Int,
    val unspent: Int,
    val stamina: Double,
    val maxStamina: Double,
    val soulSceptreId: String,
    val abilityCooldownMs: Long,
    val abilityActiveMs: Long,
    val talents: List<String>,
    /** Кулдауны способностей по ключу, в мс. */
    val activeCooldowns: Map<String, Long>,
    /** Тип экрана, который нужно открыть. */
    val screenType: Byte,
    val canRespec: Boolean,
    /** Сутки, до которых смена класса заблокирована. */
    val classSwitchLockedUntilDay: Long,
    val worldDay: Long,
    /** Бонусы статов от предметов. */
    val strBonus: Int, val agiBonus: Int, val intBonus: Int, val endBonus: Int,
    val legacy: Boolean,
    val classLevels: Map<String, Int>
)
{
    companion object {
        /**
         * Writes the fixed fields first, then the length-prefixed lists and maps; each
         * collection's size goes out before its entries so decode knows how many to read. Each
         * m_130070_ call here is matched by an m_130277_ read at the same position in decode, and
         * each m_130130_ by an m_130242_.
         */
        fun encode(msg: PlayerDataSyncPayload, buf: FriendlyByteBuf) {
            buf.m_130070_(msg.classId)
            buf.m_130130_(msg.level)
            buf.m_130130_(msg.experience)
            buf.m_130130_(msg.requiredExp)
            buf.m_130130_(msg.str); buf.m_130130_(msg.agi)
            buf.m_130130_(msg.intStat); buf.m_130130_(msg.end)
            buf.m_130130_(msg.unspent)
            buf.writeDouble(msg.stamina)
            buf.writeDouble(msg.maxStamina)
            buf.m_130070_(msg.soulSceptreId)
            buf.writeLong(msg.abilityCooldownMs)
            buf.writeLong(msg.abilityActiveMs)
            buf.m_130130_(msg.talents.size)
            msg.talents.forEach { buf.m_130070_(it) }
            buf.m_130130_(msg.activeCooldowns.size)
            // Each cooldown entry is written as a key followed by its value; an empty map writes
            // only the size 0.
            msg.activeCooldowns.forEach { (k, v) -> buf.m_130070_(k); buf.writeLong(v) }
            // writeByte keeps the low 8 bits of the Int and readByte sign-extends them back, so a
            // screenType of -1 goes out as 0xFF and returns as -1.
            buf.writeByte(msg.screenType.toInt())
            buf.writeBoolean(msg.canRespec)
            buf.writeLong(msg.classSwitchLockedUntilDay)
            buf.writeLong(msg.worldDay)
            buf.m_130130_(msg.strBonus); buf.m_130130_(msg.agiBonus)
            buf.m_130130_(msg.intBonus); buf.m_130130_(msg.endBonus)
            buf.writeBoolean(msg.legacy)
            buf.m_130130_(msg.classLevels.size)
            msg.classLevels.forEach { (k, v) -> buf.m_130070_(k); buf.m_130130_(v) }
        }

        /**
         * Reads in exactly encode's order; a field reordered or added on only one side shifts
         * every later read, giving wrong values or a read past the end of the buffer.
         */
        fun decode(buf: FriendlyByteBuf): PlayerDataSyncPayload {
            val classId = buf.m_130277_()
            val level = buf.m_130242_()
            val experience = buf.m_130242_()
            val requiredExp = buf.m_130242_()
            val str = buf.m_130242_(); val agi = buf.m_130242_()
            val intStat = buf.m_130242_(); val end = buf.m_130242_()
            val unspent = buf.m_130242_()
            val stamina = buf.readDouble()
            val maxStamina = buf.readDouble()
            val soulSceptreId = buf.m_130277_()
            val abilityCooldownMs = buf.readLong()
            val abilityActiveMs = buf.readLong()
            val talentCount = buf.m_130242_()
            // Because the list is presized with the count, a negative count makes ArrayList throw
            // IllegalArgumentException before any element is read.
            val talents = ArrayList<String>(talentCount)
            repeat(talentCount) { talents.add(buf.m_130277_()) }
            // LinkedHashMap keeps entries in arrival order, which is the sender's iteration order;
            // a repeated key would keep only its last value.
            val cds = LinkedHashMap<String, Long>()
            val cdCount = buf.m_130242_()
            // Kotlin evaluates the index before the assigned value, so the key is read ahead of
            // its Long, matching encode's key-then-value layout.
            repeat(cdCount) { cds[buf.m_130277_()] = buf.readLong() }
            val screenType = buf.readByte()
            val canRespec = buf.readBoolean()
            val switchLock = buf.readLong()
            val worldDay = buf.readLong()
            val strBonus = buf.m_130242_(); val agiBonus = buf.m_130242_()
            val intBonus = buf.m_130242_(); val endBonus = buf.m_130242_()
            val legacy = buf.readBoolean()
            val classLevels = LinkedHashMap<String, Int>()
            // The count is read once when repeat is called; each iteration then reads a key
            // followed by its Int level.
            repeat(buf.m_130242_()) { classLevels[buf.m_130277_()] = buf.m_130242_() }
            return PlayerDataSyncPayload(
                classId, level, experience, requiredExp,
                str, agi, intStat, end, unspent,
                stamina, maxStamina, soulSceptreId,
                abilityCooldownMs, abilityActiveMs, talents,
                cds,
                screenType, canRespec, switchLock, worldDay,
                strBonus, agiBonus, intBonus, endBonus, legacy, classLevels
            )
        }

        const val ACTIVE_END_PREFIX = "\u0001active:"

        /**
         * Does not touch the buffer; it passes the decoded message to
         * ClientPacketHandlers.onPlayerData inside the lambda given to client(ctx).
         */
        fun handle(msg: PlayerDataSyncPayload, ctx: Supplier<NetworkEvent.Context>) {
            client(ctx) { ClientPacketHandlers.onPlayerData(msg) }
        }
    }
}
