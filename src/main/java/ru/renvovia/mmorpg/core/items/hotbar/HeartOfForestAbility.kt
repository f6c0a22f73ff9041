/*
 * Ability for HotbarArtifactType.LIVING_RESIN that combines passive regeneration with a healing
 * multiplier; activation does nothing. Each passive tick gives MorpgRegen.tick the maximum times
 * HotbarDebuffs.regenFraction. healingMultiplier adds 20% to healing while the current value is
 * below 30% of the maximum.
 */
package ru.renvovia.mmorpg.core.items.hotbar

import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.ItemStack
import ru.renvovia.mmorpg.core.data.MorpgPlayerData
import ru.renvovia.mmorpg.core.items.MorpgRegen

/** Живая смола: пассивная регенерация (доля от макс. хп по HotbarDebuffs), хил ×1.2 при ХП<30%. */
class HeartOfForestAbility : IHotbarArtifactAbility {
    override fun getType() = HotbarArtifactType.LIVING_RESIN

    override fun activate(player: Player, stack: ItemStack, data: MorpgPlayerData, now: Long) {}

    override fun tickPassive(player: Player, stack: ItemStack, data: MorpgPlayerData, now: Long) {
        // Once the value from m_21223_ reaches the one from m_21233_, nothing is regenerated.
        if (player.m_21223_() >= player.m_21233_()) return
        val frac = HotbarDebuffs.regenFraction(player)
        // A zero or negative fraction means no regeneration on this tick.
        if (frac <= 0.0) return
        // Example: a maximum of 40.0 with a fraction of 0.025 passes 1.0.
        MorpgRegen.tick(player, (player.m_21233_() * frac).toFloat(), true)
    }

    override fun healingMultiplier(player: Player, base: Double): Double {
        // A maximum of zero or less would make the threshold meaningless, so base is returned
        // unchanged.
        if (player.m_21233_() <= 0f) return base
        // With a maximum of 20.0 the threshold is 6.0. At 5.0 a base of 10.0 becomes 12.0, while
        // at 6.0 it stays 10.0.
        return if (player.m_21223_() < player.m_21233_() * LOW_HP) base * LOW_HP_BONUS else base
    }

    private companion object {
        const val LOW_HP: Double = 0.30
        const val LOW_HP_BONUS: Double = 1.20
    }
}
