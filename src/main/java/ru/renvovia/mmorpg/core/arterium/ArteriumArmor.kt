/*
 * Derives Arterium armor bonuses by counting worn ArteriumArmorItem pieces. Every bonus is its
 * per-piece constant times that count, and each call rescans the equipment.
 */
package ru.renvovia.mmorpg.core.arterium

import net.minecraft.world.entity.EquipmentSlot
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.item.ItemStack
import ru.renvovia.mmorpg.core.items.armor.ArteriumArmorItem

/**
 * Бонусы брони Артериума, пропорциональные числу надетых частей.
 */
object ArteriumArmor {

    /**
     * These are per-piece constants, and the resists are fractions; for example, four pieces give
     * 0.2 resist and a 20.0 health bonus.
     */
    const val ATTRIBUTE_BONUS = 2          // на часть
    const val MAGIC_RESIST = 0.05          // доля (0.05 = 5%) на часть
    const val CRIT_RESIST = 0.05
    const val EFFECT_RESIST = 0.05
    const val SLOW_RESIST = 0.05
    const val HEALTH_BONUS = 5.0

    fun isArterium(stack: ItemStack): Boolean =
        !stack.m_41619_() && stack.m_41720_() is ArteriumArmorItem

    /** Сколько частей Артериума надето (0..4). */
    fun pieces(entity: LivingEntity): Int {
        // Slots failing m_254934_ are skipped; each other slot holding Arterium adds one.
        var n = 0
        for (slot in EquipmentSlot.values()) {
            if (!slot.m_254934_()) continue
            if (isArterium(entity.m_6844_(slot))) n++
        }
        return n
    }

    fun magicResist(entity: LivingEntity): Double = MAGIC_RESIST * pieces(entity)
    /**
     * The products are computed as Double and narrowed to Float; for example, 3 pieces give 0.15f.
     */
    fun critResist(entity: LivingEntity): Float = (CRIT_RESIST * pieces(entity)).toFloat()
    fun effectResist(entity: LivingEntity): Float = (EFFECT_RESIST * pieces(entity)).toFloat()
    fun slowResist(entity: LivingEntity): Float = (SLOW_RESIST * pieces(entity)).toFloat()
    fun healthBonus(entity: LivingEntity): Double = HEALTH_BONUS * pieces(entity)

    /** Бонус к атрибутам = ATTRIBUTE_BONUS × число частей. */
    fun attributeBonus(entity: LivingEntity): Int = ATTRIBUTE_BONUS * pieces(entity)
}
