/*
 * Raises the player's level cap by one tome's step, but never past the configured hard maximum. On
 * the server it reads the base max level, the per-tome step and the hard max from the balance
 * config. It then compares the effective cap with the hard max and adds the clipped step to the
 * player's stored bonus. Finally it reports the new cap, syncs player data and consumes one tome
 * outside creative mode.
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

import ru.renvovia.mmorpg.core.config.MorpgWorldBalance
import ru.renvovia.mmorpg.core.data.MorpgCapabilities
import ru.renvovia.mmorpg.core.network.MorpgNetworking

class LevelCapTomeItem(properties: Properties) : Item(properties) {
    /**
     * Stacks always render with the enchantment glint.
     */
    override fun m_5812_(stack: ItemStack): Boolean = true

    override fun m_7203_(level: Level, player: Player, usedHand: InteractionHand): InteractionResultHolder<ItemStack> {
        val stack = player.m_21120_(usedHand)
        // The client returns success without touching data; only the server changes the bonus.
        if (level.f_46443_) return InteractionResultHolder.m_19090_(stack)

        val data = MorpgCapabilities.get(player) ?: return InteractionResultHolder.m_19100_(stack)
        val cfg = MorpgWorldBalance.get()
        val step = cfg.levelCapPerTome
        val base = cfg.maxLevel
        val hardMax = cfg.levelCapHardMax
        // The effective cap is base plus bonus, clipped to the hard max and floored at 1; with
        // base 50, bonus 15 and hard max 60 it is 60.
        val currentCap = (base + data.levelCapBonus).coerceAtMost(hardMax).coerceAtLeast(1)
        // At the hard max, the use fails and the tome is kept.
        if (currentCap >= hardMax) {
            player.m_5661_(Component.m_237110_("message.dispersion.training_tome.max", currentCap), false)
            return InteractionResultHolder.m_19100_(stack)
        }

        // The step is clipped to the room left: with cap 55, step 10 and hard max 60, it adds 5.
        val add = minOf(step, hardMax - currentCap)
        data.levelCapBonus += add
        val newCap = (base + data.levelCapBonus).coerceAtMost(hardMax)

        player.m_5661_(Component.m_237110_("message.dispersion.training_tome.used", newCap), false)
        if (player is ServerPlayer) {
            MorpgNetworking.syncPlayer(player)
        }
        if (!player.m_150110_().f_35937_) stack.m_41774_(1)
        return InteractionResultHolder.m_19090_(stack)
    }
}
