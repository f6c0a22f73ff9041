/*
 * Throws an enhanced experience bottle. The throw sound plays on both sides. On the server the
 * item spawns a projectile carrying a one-item copy of the held stack, turns on the player's
 * experience boost and bursts particles around them. Outside creative mode, one item is then taken
 * from the stack on both sides.
 */
package ru.renvovia.mmorpg.core.items.misc

import net.minecraft.core.particles.ParticleTypes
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
import ru.renvovia.mmorpg.core.entity.EnhancedExperienceBottleEntity

class EnhancedExperienceBottleItem(properties: Properties) : Item(properties) {
    override fun m_7203_(level: Level, player: Player, usedHand: InteractionHand): InteractionResultHolder<ItemStack> {
        val stack = player.m_21120_(usedHand)
        // With no source player, the sound reaches the thrower too. The pitch is 0.4 divided by a
        // value in 0.8..1.2, so it lands between about 0.33 and 0.5; a random 0.5 gives 0.4 / 1.0
        // = 0.4.
        level.m_6263_(
            null,
            player.m_20185_(),
            player.m_20186_(),
            player.m_20189_(),
            SoundEvents.f_11870_,
            SoundSource.PLAYERS,
            0.5f,
            0.4f / (level.f_46441_.m_188501_() * 0.4f + 0.8f)
        )
        if (!level.f_46443_) {
            val bottle = EnhancedExperienceBottleEntity(level, player)
            // The one-item copy is taken before the stack is shrunk below, so the projectile's
            // item keeps a count of 1.
            bottle.m_37446_(stack.m_255036_(1))
            // The launch follows the player's current pitch and yaw, with a -20 degree pitch
            // offset, speed 0.7 and inaccuracy 1.0.
            bottle.m_37251_(player, player.m_146909_(), player.m_146908_(), -20f, 0.7f, 1.0f)
            level.m_7967_(bottle)

            // Бросок также включает у игрока усиление опыта.
            MorpgCapabilities.get(player)?.applyEnhancedExpBottleBoost()

            // Particles around the player on throw.
            (level as? ServerLevel)?.m_8767_(
                ParticleTypes.f_123809_,
                player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(),
                12, 0.25, 0.3, 0.25, 0.01
            )
        }
        if (!player.m_150110_().f_35937_) {
            stack.m_41774_(1)
        }
        // The result is success on the client and consume on the server.
        return InteractionResultHolder.m_19092_(stack, level.f_46443_)
    }
}
