/*
 * Routes healing through one place. The amount is scaled by every hotbar ability multiplier of a
 * player source, then by the target's heal-taken multiplier, before LivingEntity.heal. classHeal
 * wraps this and reports only the health actually gained to achievements.
 */
package ru.renvovia.mmorpg.core.items

import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.player.Player
import ru.renvovia.mmorpg.api.HotbarItemSpec
import ru.renvovia.mmorpg.core.achievements.MorpgAchievements
import ru.renvovia.mmorpg.core.items.hotbar.HotbarAbilities
import ru.renvovia.mmorpg.core.items.hotbar.type
import ru.renvovia.mmorpg.core.items.hotbar.HotbarDebuffs

/**
 * Унифицированное лечение:
 * - все hotbar-абилки источника с множителем (тянут вниз и вверх);
 * - множитель получаемого лечения цели может снижать лечение.
 */
object MorpgHealing {
    fun heal(source: LivingEntity?, target: LivingEntity?, amount: Float) {
        if (target == null || amount <= 0f) return
        var adjusted = amount
        if (source is Player) {
            HotbarAbilities.allFor(source).forEach {
                // The multipliers compound. For example, 1.2 and 0.5 give 0.6 times the amount.
                adjusted *= HotbarItemSpec.of(it.type).healInOutMul.toFloat()
            }
        }
        // The debuff multiplier is looked up at the current wall-clock time.
        adjusted = (adjusted * HotbarDebuffs.healTakenMultiplier(target, System.currentTimeMillis())).toFloat()
        target.heal(adjusted)
    }

    /**
     * Обёртка над [heal] для классовых абилок/заклинаний — нужен [source] Player и сразу дёргает
     * MorpgAchievements.onClassHeal с фактически принятым значением.
     */
    fun classHeal(source: Player?, target: LivingEntity?, amount: Float) {
        if (source == null || target == null || amount <= 0f) return
        val before = target.health
        heal(source, target, amount)
        // The gain is measured from the health change, so healing past max health counts only what
        // landed, and a target already at full health reports nothing.
        val actual = target.health - before
        if (actual > 0f) {
            MorpgAchievements.onClassHeal(source, target, actual)
        }
    }
}
