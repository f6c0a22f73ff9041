/*
 * Keeps the latest mod and resource-pack report that each player's client sent, keyed by player
 * UUID, and turns it into translatable chat lines for an inspect command. put stores a report
 * built from a ClientInspectPayload, get and clear read or drop it, and lines renders it. When the
 * report has no mods, lines falls back to the mod list recorded in the connection handshake. Packs
 * have no fallback: a missing report gives a pending line and an empty list gives an empty line.
 */
package ru.renvovia.mmorpg.core.inspect

import net.minecraft.network.chat.Component
import net.minecraft.server.level.ServerPlayer
import net.minecraftforge.network.NetworkHooks
import ru.renvovia.mmorpg.core.network.ClientInspectPayload
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

object MorpgClientInspect {
    data class Report(
        val mods: List<ClientInspectPayload.ModLine>,
        val packs: List<ClientInspectPayload.PackLine>
    )

    /**
     * Entries are removed only by clear, so a report stays cached until something calls it for
     * that UUID.
     */
    private val cache = ConcurrentHashMap<UUID, Report>()

    fun put(player: ServerPlayer, payload: ClientInspectPayload) {
        cache[player.uuid] = Report(payload.mods, payload.packs)
    }

    fun get(id: UUID): Report? = cache[id]

    fun clear(id: UUID) {
        cache.remove(id)
    }

    fun handshakeMods(player: ServerPlayer): List<String> {
        // No handshake data gives an empty list, which lines shows as the unknown-mods line.
        val data = NetworkHooks.getConnectionData(player.connection.connection) ?: return emptyList()
        return data.modList.sorted()
    }

    fun lines(player: ServerPlayer): List<Component> {
        val report = cache[player.uuid]
        val out = ArrayList<Component>()
        out += Component.translatable("command.dispersion.inspect.header", player.gameProfile.name)
        val mods = report?.mods
        // A missing report and a report with an empty mod list both take the handshake branch.
        if (!mods.isNullOrEmpty()) {
            out += Component.translatable("command.dispersion.inspect.mods", mods.size)
            for (mod in mods) {
                // The name is added only when it says more than the id. For example, id "jei",
                // version "1.0" and name "JEI" give "jei 1.0", while name "Just Enough Items"
                // gives "jei 1.0 (Just Enough Items)". trim drops the trailing space left by an
                // empty version.
                val label = if (mod.name.isNotBlank() && !mod.name.equals(mod.id, ignoreCase = true)) {
                    "${mod.id} ${mod.version} (${mod.name})"
                } else {
                    "${mod.id} ${mod.version}".trim()
                }
                out += Component.translatable("command.dispersion.inspect.mod_line", label)
            }
        } else {
            val handshake = handshakeMods(player)
            if (handshake.isEmpty()) {
                out += Component.translatable("command.dispersion.inspect.mods_unknown")
            } else {
                out += Component.translatable("command.dispersion.inspect.mods_handshake", handshake.size)
                for (id in handshake) {
                    out += Component.translatable("command.dispersion.inspect.mod_line", id)
                }
            }
        }
        val packs = report?.packs
        // Report.packs is non-null, so null here means no report was cached at all.
        if (packs == null) {
            out += Component.translatable("command.dispersion.inspect.packs_pending")
        } else if (packs.isEmpty()) {
            out += Component.translatable("command.dispersion.inspect.packs_empty")
        } else {
            out += Component.translatable("command.dispersion.inspect.packs", packs.size)
            for (pack in packs) {
                // Unlike mod names, pack titles are compared to the id case-sensitively.
                val label = if (pack.title.isNotBlank() && pack.title != pack.id) {
                    "${pack.title} [${pack.id}]"
                } else {
                    pack.id
                }
                out += Component.translatable("command.dispersion.inspect.pack_line", label)
            }
        }
        return out
    }
}
