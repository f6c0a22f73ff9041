/*
 * Arms a timed "wither_armed" mark on activation and shows a short tooltip note while the mark
 * holds. activate stores the mark and an end time of now + ARM_MS in the player data, then plays
 * effects that run only on a server level. tooltipExtra reads both values back through
 * MorpgCapabilities and compares the end time against the wall clock.
 */
package ru.renvovia.mmorpg.core.items.hotbar

import net.minecraft.ChatFormatting
import net.minecraft.core.particles.ParticleTypes
import net.minecraft.network.chat.Component
import net.minecraft.server.level.ServerLevel
import net.minecraft.sounds.SoundEvents
import net.minecraft.sounds.SoundSource
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.ItemStack
import ru.renvovia.mmorpg.core.data.MorpgCapabilities
import ru.renvovia.mmorpg.core.data.MorpgPlayerData

/**
 * Wither Touch. ACTIVE: sets a timed "wither_armed" mark on the player; the
 * tooltip shows a note while the mark is armed.
 */
class WitherTouchAbility : IHotbarArtifactAbility {
    override fun getType() = HotbarArtifactType.WITHER_TOUCH

    override fun activate(player: Player, stack: ItemStack, data: MorpgPlayerData, now: Long) {
        data.setMark("wither_armed", true)
        // the mark stays armed for ARM_MS
        data.setActiveEnd("wither_armed", now + ARM_MS)
        // The mark and end time are stored before this check, so they are set even when there is
        // no server level.
        val level = player.m_9236_() as? ServerLevel ?: return
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12404_, SoundSource.PLAYERS, 0.8f, 0.8f)
        level.m_8767_(ParticleTypes.f_123746_, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 10, 0.3, 0.3, 0.3, 0.01)
        player.m_5661_(Component.m_237115_("item.dispersion.wither_touch.armed").m_130940_(ChatFormatting.GREEN), true)
    }
    override fun tooltipExtra(player: Player?, stack: ItemStack, tooltip: MutableList<Component>) {
        // No player, or no capability for that player, means no line is added.
        val data = player?.let { MorpgCapabilities.get(it) } ?: return
        val now = System.currentTimeMillis()
        // Both conditions must hold. For example, arming at now = 1000 gives an end of 11000, so
        // the note shows only while the mark is set and the clock reads below 11000.
        if (data.hasMark("wither_armed") && data.getActiveEnd("wither_armed") > now) {
            tooltip.add(Component.m_237115_("item.dispersion.wither_touch.armed_short").m_130940_(ChatFormatting.DARK_GREEN))
        }
    }

    companion object { const val ARM_MS: Long = 10_000L }
}
