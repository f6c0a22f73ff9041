/*
 * Activation fetches every living entity in a box grown 5 blocks around the player, heals by 20
 * those that MorpgClassFx.isAlly accepts, then plays one sound at the player's position; there is
 * no per-tick work.
 */
package ru.renvovia.mmorpg.core.items.hotbar

import net.minecraft.sounds.SoundEvents
import net.minecraft.sounds.SoundSource
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.ItemStack
import ru.renvovia.mmorpg.core.classsystem.MorpgClassFx
import ru.renvovia.mmorpg.core.data.MorpgPlayerData
import ru.renvovia.mmorpg.core.items.MorpgHealing

/**
 * Нить жизни: лечит на 20 хп всех союзников в радиусе 5 блоков.
 */
class LifeStrandAbility : IHotbarArtifactAbility {

    private val type = HotbarArtifactType.LIFE_STRAND

    override fun getType() = type

    override fun activate(player: Player, stack: ItemStack, data: MorpgPlayerData, now: Long) {
        // The query has no filter, so ally selection happens in the loop and depends entirely on
        // isAlly, including whether the user counts.
        val allies = player.m_9236_().m_45976_(
            LivingEntity::class.java,
            player.m_20191_().m_82400_(5.0)
        )
        for (ally in allies) {
            if (MorpgClassFx.isAlly(player, ally)) {
                MorpgHealing.heal(player, ally, 20f)
            }
        }
        player.m_9236_().m_6263_(
            null,
            player.m_20185_(),
            player.m_20186_(),
            player.m_20189_(),
            SoundEvents.f_12275_,
            SoundSource.PLAYERS,
            0.5f,
            1.6f
        )
    }

    /**
     * Explicitly a no-op, the same as the interface default.
     */
    override fun tickActive(player: Player, stack: ItemStack, data: MorpgPlayerData, endMs: Long, now: Long) = Unit
}
