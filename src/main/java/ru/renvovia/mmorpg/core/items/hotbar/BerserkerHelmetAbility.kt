/*
 * Ability for HotbarArtifactType.BERSERKER_HELMET that acts only at activation: it lowers the
 * value read through m_21223_ and clears MobEffects.f_19597_ with m_21195_. The per-tick active
 * hook does nothing.
 */
package ru.renvovia.mmorpg.core.items.hotbar

import net.minecraft.world.effect.MobEffects
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.ItemStack
import ru.renvovia.mmorpg.core.data.MorpgPlayerData

/** Берсерк-шлем: при активации срезает 20% текущего хп и снимает замедление. */
class BerserkerHelmetAbility : IHotbarArtifactAbility {
    override fun getType() = HotbarArtifactType.BERSERKER_HELMET

    override fun activate(player: Player, stack: ItemStack, data: MorpgPlayerData, now: Long) {
        // Keeps 80% of the current value, so 20.0 becomes 16.0.
        val selfCut = player.m_21223_() * 0.80f
        // The floor turns a result of 0.04 into 0.1, so the value written back is never below 0.1.
        player.m_21153_(selfCut.coerceAtLeast(0.1f)) // не убиваемся в 0 — оставляем жить
        player.m_21195_(MobEffects.f_19597_)
    }

    override fun tickActive(player: Player, stack: ItemStack, data: MorpgPlayerData, endMs: Long, now: Long) {}
}
