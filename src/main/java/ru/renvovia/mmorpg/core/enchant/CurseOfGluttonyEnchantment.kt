/*
 * Declares a single-level enchantment for breakable items in every equipment slot. Its effect is
 * carried out by GluttonyGuard, which only checks whether a stack has it.
 */
package ru.renvovia.mmorpg.core.enchant

import net.minecraft.world.entity.EquipmentSlot
import net.minecraft.world.item.enchantment.Enchantment
import net.minecraft.world.item.enchantment.EnchantmentCategory

/**
 * Проклятие чревоугодия: износ предмета списывается с текущего опыта игрока.
 * Реализация в [GluttonyGuard].
 */
class CurseOfGluttonyEnchantment : Enchantment(
    Enchantment.Rarity.VERY_RARE,
    EnchantmentCategory.BREAKABLE,
    EquipmentSlot.values(),
) {
    override fun m_44702_(): Int = 1
    override fun m_6586_(): Int = 1
    override fun m_6589_(): Boolean = true
    override fun m_6591_(): Boolean = true

    /**
     * Returns true for every other enchantment, so this class itself never refuses a combination.
     */
    override fun m_5975_(other: Enchantment): Boolean = true
}
