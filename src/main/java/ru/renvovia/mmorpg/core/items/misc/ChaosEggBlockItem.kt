/*
 * Stops the chaos egg block from being placed while the player's egg cooldown end time is still
 * ahead of the wall clock. The player is told the seconds left, and the use fails before the
 * parent places anything; otherwise placement runs as for any block item.
 */
package ru.renvovia.mmorpg.core.items.misc

import net.minecraft.network.chat.Component
import net.minecraft.world.InteractionResult
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.BlockItem
import net.minecraft.world.item.Item
import net.minecraft.world.item.context.UseOnContext

import ru.renvovia.mmorpg.core.data.MorpgCapabilities
import ru.renvovia.mmorpg.core.registry.ModBlocks

/**
 * Chaos Egg — BlockItem с проверкой КД яйца ПЕРЕД установкой блока.
 * Если КД активен: использование отменяется ДО того как блок поставлен.
 */
class ChaosEggBlockItem(properties: Properties) : BlockItem(ModBlocks.CHAOS_EGG.get(), properties) {
    override fun m_6225_(context: UseOnContext): InteractionResult {
        val player = context.m_43723_()
        // The cooldown is checked only on the server and only when a player drives the use; on the
        // client, or with no player, placement goes straight to the parent.
        if (player != null && !context.m_43725_().f_46443_) {
            val data = MorpgCapabilities.get(player)
            val now = System.currentTimeMillis()
            if (data != null && now < data.chaosEggCooldownEnd) {
                // Remaining seconds round down but never show below 1: with 400 ms left, 400 /
                // 1000 is 0, coerced to 1.
                val sec = ((data.chaosEggCooldownEnd - now) / 1000L).coerceAtLeast(1L)
                player.m_5661_(Component.m_237110_("message.dispersion.cooldown_seconds", sec), false)
                return InteractionResult.FAIL
            }
        }
        return super.m_6225_(context)
    }
}
