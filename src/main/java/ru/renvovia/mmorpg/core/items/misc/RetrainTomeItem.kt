/*
 * Wipes the player's class build so they can choose again. On the server, when player data exists,
 * allocated points are reset and a retrain penalty is applied, with its percent reported in chat.
 * Talents, cooldowns, transient runtime and the soul sceptre binding are cleared, the class id is
 * emptied, the switch lock is cleared and a respec starts. The titan and druid systems and class
 * combat are then told about the empty class. A server player always gets dimensions refreshed and
 * stats synced, and one tome is consumed outside creative mode.
 */
package ru.renvovia.mmorpg.core.items.misc

import net.minecraft.network.chat.Component
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.InteractionHand
import net.minecraft.world.InteractionResultHolder
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.Item
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.Level

import ru.renvovia.mmorpg.core.achievements.MorpgAchievements
import ru.renvovia.mmorpg.core.classsystem.MorpgClassRuntime
import ru.renvovia.mmorpg.core.classsystem.MorpgDruid
import ru.renvovia.mmorpg.core.classsystem.MorpgTitan
import ru.renvovia.mmorpg.core.data.MorpgCapabilities
import ru.renvovia.mmorpg.core.network.MorpgNetworking

class RetrainTomeItem(properties: Properties) : Item(properties) {
    override fun m_5812_(stack: ItemStack): Boolean = true

    override fun m_7203_(level: Level, player: Player, usedHand: InteractionHand): InteractionResultHolder<ItemStack> {
        val stack = player.m_21120_(usedHand)
        // The client returns success without changing anything.
        if (level.f_46443_) return InteractionResultHolder.m_19090_(stack)

        // All data changes run only when data exists; the refresh, sync and consumption below run
        // either way.
        MorpgCapabilities.get(player)?.let { data ->
            data.resetAllocatedPoints()
            // The penalty is applied after points are reset, and the percent it returns feeds the
            // chat message.
            val percent = data.applyRetrainPenaltyPercent()
            data.clearAllTalents()
            data.clearAllCooldowns()
            data.clearTransientRuntime()
            data.clearSoulSceptre()
            // An empty class id is what the soul sceptre item reads as no class chosen.
            data.classId = ""
            data.clearClassSwitchLock()
            data.startRespec()
            // Both handlers receive an empty class id, matching the cleared class.
            MorpgTitan.onClassChanged(player, "")
            MorpgDruid.onClassChanged(player, "")
            MorpgClassRuntime.releaseClassCombat(player)
            player.m_5661_(Component.m_237110_("message.dispersion.retrain_used", percent), false)
            MorpgAchievements.onRetrainTomeUsed(player)
        }
        if (player is ServerPlayer) {
            player.m_6210_()
            MorpgNetworking.syncPlayer(player, "stats")
        }
        if (!player.m_150110_().f_35937_) stack.m_41774_(1)
        return InteractionResultHolder.m_19090_(stack)
    }
}
