/*
 * Defines the hooks a hotbar artifact implements; only getType and activate are mandatory. Every
 * default either passes its input through unchanged or reads numbers from HotbarItemSpec for
 * getType, so a subclass with an empty body still gets spec-driven dodge, crit and ignore-dodge
 * values.
 */
package ru.renvovia.mmorpg.core.items.hotbar

import net.minecraft.network.chat.Component
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.ItemStack
import ru.renvovia.mmorpg.api.HotbarItemSpec
import ru.renvovia.mmorpg.core.data.MorpgPlayerData

/**
 * Контракт «способности» расходника хотбара. Значения по умолчанию берутся
 * из [HotbarItemSpec] для [getType].
 */
interface IHotbarArtifactAbility {

    fun getType(): HotbarArtifactType

    /** Срабатывание предмета. */
    fun activate(player: Player, stack: ItemStack, data: MorpgPlayerData, now: Long)

    /** Тик активного эффекта; [endMs] — момент его окончания. */
    fun tickActive(player: Player, stack: ItemStack, data: MorpgPlayerData, endMs: Long, now: Long) {}

    /** Пассивный тик предмета. */
    fun tickPassive(player: Player, stack: ItemStack, data: MorpgPlayerData, now: Long) {}

    /** Модификаторы входящего урона игрока. */
    fun modifyIncomingPhysicalDamage(player: Player, amount: Double): Double = amount

    fun modifyIncomingMagicDamage(player: Player, amount: Double): Double = amount

    fun modifyIncomingKnockback(player: Player, force: Double): Double = force

    fun healingMultiplier(player: Player, base: Double): Double = base

    /**
     * Adds the spec bonus to the caller's base, e.g. base 0.1 with a spec value of 0.05 gives
     * 0.15.
     */
    fun dodgeChance(player: Player, base: Double): Double =
        base + HotbarItemSpec.of(getType()).dodgeChance

    /** Хук удара атакующего по цели. */
    fun tryCombatProc(attacker: Player, target: LivingEntity): HotbarArtifactType.CombatProc =
        HotbarArtifactType.CombatProc.NONE

    fun extraCritChance(player: Player): Double =
        HotbarItemSpec.of(getType()).extraCrit

    fun ignoreDodgeChance(player: Player): Double {
        val spec = HotbarItemSpec.of(getType())
        // While the artifact is active, a positive ignoreDodgeActive replaces ignoreDodge and zero
        // or less falls back, e.g. ignoreDodge 0.1 and ignoreDodgeActive 0.3 give 0.3 while active
        // and 0.1 otherwise.
        return if (HotbarAbilities.isActive(player, getType())) {
            spec.ignoreDodgeActive.takeIf { it > 0.0 } ?: spec.ignoreDodge
        } else spec.ignoreDodge
    }

    fun hitMagic(player: Player): Float {
        val spec = HotbarItemSpec.of(getType())
        // hitMagic is returned only when one of the ignore-dodge values is positive; otherwise the
        // result is 0.
        return if (spec.ignoreDodge > 0 || spec.ignoreDodgeActive > 0) spec.hitMagic else 0f
    }

    /** Дополнительные строки тултипа. */
    fun tooltipExtra(player: Player?, stack: ItemStack, tooltip: MutableList<Component>) {}
}

val IHotbarArtifactAbility.type: HotbarArtifactType get() = getType()
