/*
 * Shows each player's level as a colored "[level] " prefix on two surfaces. The first is a
 * scoreboard team named from the player's UUID, which is how applyTeam and clear find the same
 * team. The second is the tab-list entry built in the onTabList handler. update decides when to
 * refresh, using lastRendered and the force flag. clear undoes both the cached level and the team
 * membership.
 */
package ru.renvovia.mmorpg.core.data

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

import net.minecraft.ChatFormatting
import net.minecraft.network.chat.Component
import net.minecraft.server.ServerScoreboard
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.entity.player.Player
import net.minecraft.world.scores.PlayerTeam
import net.minecraft.world.scores.Team
import net.minecraftforge.event.entity.player.PlayerEvent

import ru.renvovia.mmorpg.core.config.MorpgWorldBalance

/**
 * Renders the MMORPG level nameplate.
 *
 * Two surfaces:
 * - A per-player scoreboard team whose prefix (`[<level>] `) is shown before
 *   the player's name.
 * - The tab list gets a "[Lvl] Name" component.
 *
 * A per-player level cache limits tab-list refreshes to level changes; the team
 * prefix is additionally re-asserted every 20 ticks.
 */
object MorpgNameplates {
    /** uuid -> level the nameplate was last rendered for. */
    private val lastRendered = ConcurrentHashMap<UUID, Int>()

    fun update(player: Player, data: MorpgPlayerData, force: Boolean) {
        val sp = player as? ServerPlayer ?: return
        // Levels below 1 display as 1, the same coercion onTabList uses, so both surfaces agree.
        val level = data.level.coerceAtLeast(1)

        // Cache keeps tab-name churn down without hiding level changes.
        val previous = lastRendered[sp.m_20148_()]
        // A player missing from the cache, such as one just passed to clear, counts as changed.
        val changed = previous == null || previous != level
        lastRendered[sp.m_20148_()] = level

        if (force || changed) {
            sp.refreshTabListName()
        }

        // Re-assert the team prefix periodically.
        if (force || changed || player.f_19797_ % 20 == 0) {
            applyTeam(sp, level)
        }
    }

    fun clear(player: Player) {
        // The cache entry is dropped even when the player is not a ServerPlayer, so the next
        // update re-renders.
        lastRendered.remove(player.m_20148_())
        val sp = player as? ServerPlayer ?: return
        val server = sp.f_8924_ ?: return
        val board: ServerScoreboard = server.m_129896_()
        val entry = sp.m_6302_()
        val current: PlayerTeam = board.m_83500_(entry) ?: return
        // Only leaves a team whose name matches this player's generated name; membership in any
        // other team is left alone.
        if (current.m_5758_() != teamName(player.m_20148_())) return
        board.m_6519_(entry, current)
        // The per-player team is deleted once nobody is in it.
        if (current.m_6809_().isEmpty()) board.m_83475_(current)
    }

    /** Display name is a plain copy of the username. */
    @Suppress("unused")
    fun onNameFormat(event: PlayerEvent.NameFormat) {
        event.displayname = event.username.m_6881_()
    }

    /** Tab-list entry format: `[Lvl] Name`, the prefix colored by the level tier. */
    @Suppress("unused")
    fun onTabList(event: PlayerEvent.TabListNameFormat) {
        val player = event.entity
        val data = MorpgCapabilities.get(player) ?: return
        val level = data.level.coerceAtLeast(1)
        event.displayName =
            prefix(level).m_6881_().m_7220_(Component.m_237113_(player.m_36316_().name))
    }

    private fun applyTeam(player: ServerPlayer, level: Int) {
        val server = player.f_8924_ ?: return
        val board: ServerScoreboard = server.m_129896_()
        val entry = player.m_6302_()
        val name = teamName(player.m_20148_())

        var team = board.m_83489_(name)
        if (team == null) {
            // A missing team is created on demand with Team.Visibility.ALWAYS and m_83362_(false).
            team = board.m_83492_(name).apply {
                m_83346_(Team.Visibility.ALWAYS)
                m_83362_(false)
            }
        }

        // Keep the prefix/suffix in sync with the current level.
        val prefix = prefix(level)
        // Each setter is skipped when the stored component already equals the wanted one.
        if (team.m_83370_() != prefix) team.m_83360_(prefix)
        if (team.m_83371_() != Component.m_237119_()) team.m_83365_(Component.m_237119_())

        // Re-add if another team (or no team) owns the player.
        val current = board.m_83500_(entry)
        // The player is taken out of a foreign team before being added to the generated one.
        if (current != null && current != team) {
            board.m_6519_(entry, current)
        }
        if (board.m_83500_(entry) != team) {
            board.m_6546_(entry, team)
        }
    }

    /**
     * The trailing space separates the prefix from the name, e.g. "[42] Steve".
     */
    private fun prefix(level: Int): Component =
        Component.m_237113_("[$level] ").m_130940_(levelColor(level))

    private fun levelColor(level: Int): ChatFormatting {
        val hard = MorpgWorldBalance.get().levelCapHardMax
        return when {
            // The hard cap is checked first, so with levelCapHardMax 50 a level 55 player is BLUE
            // rather than RED.
            level >= hard -> ChatFormatting.BLUE
            level >= 60 -> ChatFormatting.RED
            level >= 30 -> ChatFormatting.YELLOW
            level >= 15 -> ChatFormatting.GREEN
            else -> ChatFormatting.AQUA
        }
    }

    /** Stable per-player team id. */
    private fun teamName(uuid: UUID): String =
        "mlv_" + uuid.toString().replace("-", "").take(12)
}
