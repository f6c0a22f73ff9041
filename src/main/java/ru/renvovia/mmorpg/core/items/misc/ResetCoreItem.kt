/*
 * Use checks the item's own "reset_core" cooldown, kept in player data. If that cooldown has
 * passed, the server clears every cooldown and then records a new one for the item. It then plays
 * particles and sounds and consumes one item outside creative mode. Clearing before setting keeps
 * the item's own new cooldown from being wiped by the clear.
 */
package ru.renvovia.mmorpg.core.items.misc

import net.minecraft.core.particles.ParticleTypes
import net.minecraft.network.chat.Component
import net.minecraft.server.level.ServerLevel
import net.minecraft.sounds.SoundEvents
import net.minecraft.sounds.SoundSource
import net.minecraft.world.InteractionHand
import net.minecraft.world.InteractionResultHolder
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.Item
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.Level

import ru.renvovia.mmorpg.core.data.MorpgCapabilities

/**
 * Сбрасывает КД ВСЕХ способностей игрока и ставит
 * собственный КД = 3 мин.
 */
class ResetCoreItem(properties: Properties) : Item(properties) {
    /**
     * Stacks always render with the enchantment glint.
     */
    override fun m_5812_(stack: ItemStack): Boolean = true

    override fun m_7203_(level: Level, player: Player, usedHand: InteractionHand): InteractionResultHolder<ItemStack> {
        val stack = player.m_21120_(usedHand)
        // The client reports success without touching data.
        if (level.f_46443_) return InteractionResultHolder.m_19092_(stack, true)

        // Without player data, the use fails and nothing is consumed.
        val data = MorpgCapabilities.get(player) ?: return InteractionResultHolder.m_19100_(stack)
        val now = System.currentTimeMillis()
        val cdEnd = data.getCooldownEnd("reset_core")
        // Long.MIN_VALUE means no recorded cooldown; any other end time blocks use while the clock
        // is still before it.
        if (cdEnd != Long.MIN_VALUE && now < cdEnd) {
            // For example, 90,500 ms left shows 90 seconds, and anything under one second shows 1.
            val sec = ((cdEnd - now) / 1000L).coerceAtLeast(1L)
            player.m_5661_(Component.m_237110_("message.dispersion.cooldown_seconds", sec), false)
            return InteractionResultHolder.m_19100_(stack)
        }

        data.clearAllCooldowns()
        data.setCooldownEnd("reset_core", now + 3 * 60_000L)

        val server = level as? ServerLevel
        if (server != null) {
            server.m_8767_(ParticleTypes.f_123809_, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 36, 0.45, 0.65, 0.45, 0.02)
            server.m_8767_(ParticleTypes.f_123810_, player.m_20185_(), player.m_20186_() + 1.1, player.m_20189_(), 18, 0.3, 0.45, 0.3, 0.01)
            server.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_12513_, SoundSource.PLAYERS, 0.75f, 1.15f)
            server.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_11887_, SoundSource.PLAYERS, 0.55f, 1.6f)
        }
        if (!player.m_150110_().f_35937_) stack.m_41774_(1)
        // Every successful server use ends as consume.
        return InteractionResultHolder.m_19092_(stack, false)
    }
}
