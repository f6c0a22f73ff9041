/*
 * Ability for HotbarArtifactType.CRYSTAL_BALL in which both activation and the passive tick go
 * through revealNear, only with different settings. Activation uses radius 15.0 and 10000 ticks
 * and also gives invisible enemies a second effect. The passive tick uses radius 3.0 and 10 ticks,
 * so its effect only persists while tickPassive keeps being called.
 */
package ru.renvovia.mmorpg.core.items.hotbar

import net.minecraft.world.effect.MobEffectInstance
import net.minecraft.world.effect.MobEffects
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.ItemStack
import ru.renvovia.mmorpg.core.classsystem.MorpgClassFx
import ru.renvovia.mmorpg.core.data.MorpgPlayerData

class CrystalBallAbility : IHotbarArtifactAbility {
    override fun getType() = HotbarArtifactType.CRYSTAL_BALL

    override fun activate(player: Player, stack: ItemStack, data: MorpgPlayerData, now: Long) {
        revealNear(player, 15.0, 10000, slowInvisible = true)
    }

    override fun tickActive(player: Player, stack: ItemStack, data: MorpgPlayerData, endMs: Long, now: Long) {}

    /**
     * A 10-tick effect runs out shortly after the passive calls stop, so the reveal fades without
     * any explicit removal.
     */
    override fun tickPassive(player: Player, stack: ItemStack, data: MorpgPlayerData, now: Long) {
        // пассивная подсветка ближних
        revealNear(player, 3.0, 10, slowInvisible = false)
    }

    private fun revealNear(player: Player, radius: Double, durationTicks: Int, slowInvisible: Boolean) {
        val level = player.m_9236_()
        // Targets are living entities inside the player's box grown by radius, except the player,
        // any entity for which m_6084_ is false and any entity MorpgClassFx.isEnemy rejects.
        for (target in level.m_6443_(
            LivingEntity::class.java,
            player.m_20191_().m_82400_(radius),
        ) { it != player && it.m_6084_() && MorpgClassFx.isEnemy(player, it) }) {
            // сквозь стены подсвечиваем врагов
            target.m_7292_(MobEffectInstance(MobEffects.f_19619_, durationTicks, 0, false, false))
            // невидимых врагов дополнительно замедляем
            if (slowInvisible && target.m_20145_()) {
                // Amplifier 1 gives the effect's second level, and both effects are created with
                // the ambient and particle flags set to false.
                target.m_7292_(MobEffectInstance(MobEffects.f_19597_, durationTicks, 1, false, false))
            }
        }
    }
}
