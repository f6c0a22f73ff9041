/*
 * Answers read-only queries for TourneyRPG about parties, player level, Arterium armor,
 * structures, the colosseum and the darkwood biome. Party data is copied into PartyView and Member
 * snapshots built against a MinecraftServer. Each query returns null, 0 or false when its data is
 * missing.
 */
package ru.renvovia.mmorpg.api

import java.util.UUID

import net.minecraft.core.BlockPos
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.entity.player.Player

import ru.renvovia.mmorpg.core.data.MorpgCapabilities
import ru.renvovia.mmorpg.core.party.MorpgPartyManager
import ru.renvovia.mmorpg.core.party.MorpgPartyManager.Party
import ru.renvovia.mmorpg.core.registry.ModItems
import ru.renvovia.mmorpg.core.world.ColosseumArenas
import ru.renvovia.mmorpg.core.world.StructureIndex

/**
 * Read-only API для TourneyRPG.
 */
object TourneyApi {

    /**
     * Values are fixed when view builds the snapshot, so online reflects that moment only and does
     * not track later joins or leaves.
     */
    class Member(val uuid: UUID, val name: String, val online: Boolean)

    /** Пати игрока со списком участников. */
    class PartyView(val id: String, val name: String, val members: List<Member>)

    /** Возвращает null, если игрок не в пати или не на сервере. */
    @JvmStatic
    fun partyOf(player: Player): PartyView? {
        /**
         * Party membership is checked first, but a player that is not a ServerPlayer still yields
         * null, because view needs its MinecraftServer.
         */
        val party = MorpgPartyManager.byPlayer(player) ?: return null
        val server = (player as? ServerPlayer)?.f_8924_ ?: return null
        return view(party, server)
    }

    /** Все пати сервера. */
    @JvmStatic
    fun parties(server: MinecraftServer): List<PartyView> {
        // Any name for which byName returns null is skipped by mapNotNull, so the list never holds
        // nulls.
        return MorpgPartyManager.allNames().mapNotNull { MorpgPartyManager.byName(it) }
            .map { view(it, server) }
    }

    private fun view(party: Party, server: MinecraftServer): PartyView {
        // Members keep the order of party.members. A member counts as online when m_11259_ finds
        // the uuid. A missing memberNames entry falls back to the uuid's string form.
        val members = party.members.map { uuid ->
            val online = server.m_6846_().m_11259_(uuid) != null
            val name = party.memberNames[uuid] ?: uuid.toString()
            Member(uuid, name, online)
        }
        return PartyView(party.id, party.name, members)
    }

    /** Уровень игрока. Возвращает 0, если данных нет. */
    @JvmStatic
    fun levelOf(player: Player): Int = MorpgCapabilities.get(player)?.level ?: 0

    /** Проверка полного комплекта брони Arterium. */
    @JvmStatic
    fun hasFullArteriumSet(player: Player): Boolean {
        // Index 0 is read as boots through index 3 as helmet. Fewer than four slots returns false,
        // and only the m_41720_ result of each stack is compared.
        var armorItems = player.m_150109_().f_35975_
        if (armorItems.size < 4) return false
        val b = armorItems[0]; val l = armorItems[1]; val c = armorItems[2]; val h = armorItems[3]
        return b.m_41720_() == ModItems.ARTERIUM_BOOTS.get() && l.m_41720_() == ModItems.ARTERIUM_LEGGINGS.get() &&
               c.m_41720_() == ModItems.ARTERIUM_CHESTPLATE.get() && h.m_41720_() == ModItems.ARTERIUM_HELMET.get()
    }

    /** ID структуры в точке pos. */
    @JvmStatic
    fun structureAt(level: ServerLevel, pos: BlockPos): String? = StructureIndex.get(level).structureAt(pos)

    /** Флаг: находится ли позиция в колизее. */
    @JvmStatic
    fun inColiseum(level: ServerLevel, pos: BlockPos): Boolean = ColosseumArenas.get(level).contains(pos)

    /** true, если биом в этой точке — dispersion:darkwood. */
    @JvmStatic
    fun isDarkwood(level: ServerLevel, pos: BlockPos): Boolean {
        val biome = level.m_204166_(pos)
        // A biome without a key gives false. The match uses the full namespace:path string, so a
        // darkwood biome under another namespace does not count.
        val rl = biome.m_203543_().orElse(null)?.m_135782_() ?: return false
        return rl.toString() == "dispersion:darkwood"
    }
}
