/*
 * Adjusts damage taken by a FadedKnightEntity in a fixed order: hits during a transition are
 * cancelled, hits under the phase floor drop to 1, hits over 80 are capped, weak-spot hits get a
 * 1.5x bonus, and combined resistance is applied last. The knight is told about the hit before
 * resistance and about the final amount after it.
 */
package ru.renvovia.mmorpg.core.entity

import net.minecraft.world.entity.player.Player
import net.minecraftforge.event.entity.living.LivingDamageEvent
import net.minecraftforge.eventbus.api.EventPriority
import net.minecraftforge.eventbus.api.SubscribeEvent
import net.minecraftforge.fml.common.Mod

/**
 * Server-side damage handler for the Faded Knight: damage threshold, cap, weak-spot bonus and resistance.
 * Runs at LOWEST priority.
 */
@Mod.EventBusSubscriber(modid = "dispersion", bus = Mod.EventBusSubscriber.Bus.FORGE)
object FadedKnightDamage {

    @SubscribeEvent(priority = EventPriority.LOWEST)
    @JvmStatic
    fun onDamage(event: LivingDamageEvent) {
        val knight = event.entity as? FadedKnightEntity ?: return
        if (knight.m_9236_().f_46443_) return

        // Hits below the phase threshold are reduced to 1.
        val minDamage = if (knight.phaseNumber() >= 3) 5f else 10f
        // The transition check comes before the floor and the cap, so even a very large hit is
        // zeroed and cancelled in that state.
        if (knight.transitionActive()) {
            event.amount = 0f
            event.isCanceled = true
            return
        }
        if (event.amount < minDamage) {
            event.amount = 1f
            return
        }
        if (event.amount > 80f) event.amount = 80f

        var dmg = event.amount
        // The first source getter is tried first and the second only when it gives null; attacker
        // stays null if both do, which turns off the weak-spot check.
        val attacker = event.source.m_7640_() ?: event.source.m_7639_()
        val weak = attacker != null && knight.isWeakSpotHit(attacker)
        if (weak) dmg *= 1.50f
        knight.noteKnightHit(attacker as? Player, weak, dmg)
        knight.noteDamage(event.source)

        // Resistance is clamped to 0..0.9, so a hit always keeps at least 10%. Example: base 0.3
        // plus streak 0.7 gives 1.0, clamped to 0.9, so a weak-spot 40 becomes 60 and then 6.
        val reduction = (knight.baseResist(event.source) + knight.streakResist()).coerceIn(0f, 0.90f)
        event.amount = dmg * (1f - reduction)
        knight.noteChannelDamage(event.amount)
    }
}
