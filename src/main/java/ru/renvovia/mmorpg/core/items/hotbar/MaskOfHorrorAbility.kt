/*
 * Activation collects living enemies in a box grown 8 blocks around the player. It gives each a
 * 60-tick effect and a fear whose length depends on whether the entity is a player, then plays one
 * sound. Active ticks do nothing.
 */
package ru.renvovia.mmorpg.core.items.hotbar

import net.minecraft.sounds.SoundEvents
import net.minecraft.sounds.SoundSource
import net.minecraft.world.effect.MobEffectInstance
import net.minecraft.world.effect.MobEffects
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.ItemStack
import ru.renvovia.mmorpg.core.classsystem.MorpgClassFx
import ru.renvovia.mmorpg.core.data.MorpgPlayerData

/** Маска ужаса: врагам в радиусе 8 блоков — эффект на 3 сек и страх (игрокам 1.5 сек, мобам 4 сек). */
class MaskOfHorrorAbility : IHotbarArtifactAbility {

    private val type = HotbarArtifactType.MASK_OF_HORROR

    override fun getType() = type

    override fun activate(player: Player, stack: ItemStack, data: MorpgPlayerData, now: Long) {
        // The player's position is captured once, before the loop, and passed to every applyFear
        // call as the source.
        val src = player.m_20182_()
        val mobs = player.m_9236_().m_6443_(
            LivingEntity::class.java,
            player.m_20191_().m_82400_(8.0)
        ) { it != player && it.m_6084_() && MorpgClassFx.isEnemy(player, it) }
        for (mob in mobs) {
            // 60 ticks at 20 per second gives the 3 seconds.
            mob.m_7292_(MobEffectInstance(MobEffects.f_19610_, 60, 0, false, false))
            val fear = if (mob is Player) PLAYER_FEAR_MS else MOB_FEAR_MS
            // The same duration fills both time arguments, e.g. 4000 ms twice for a mob.
            HotbarAbilities.applyFear(mob, src, now, fear, fear)
        }
        player.m_9236_().m_6263_(
            null,
            player.m_20185_(),
            player.m_20186_(),
            player.m_20189_(),
            SoundEvents.f_12563_,
            SoundSource.PLAYERS,
            0.6f,
            1.5f
        )
    }

    override fun tickActive(player: Player, stack: ItemStack, data: MorpgPlayerData, endMs: Long, now: Long) = Unit

    companion object {
        private const val PLAYER_FEAR_MS = 1500L
        private const val MOB_FEAR_MS = 4000L
    }
}
