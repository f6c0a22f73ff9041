/*
 * Declares a single-level enchantment for weapons and tools. It narrows the breakable category to
 * swords, bows, crossbows, tridents and tiered items. It uses the same fixed costs at every level
 * and refuses to combine with f_44987_.
 */
package ru.renvovia.mmorpg.core.enchant

import net.minecraft.world.entity.EquipmentSlot
import net.minecraft.world.item.AxeItem
import net.minecraft.world.item.BowItem
import net.minecraft.world.item.CrossbowItem
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.PickaxeItem
import net.minecraft.world.item.SwordItem
import net.minecraft.world.item.TieredItem
import net.minecraft.world.item.TridentItem
import net.minecraft.world.item.enchantment.Enchantment
import net.minecraft.world.item.enchantment.EnchantmentCategory
import net.minecraft.world.item.enchantment.Enchantments

/**
 * «Благословение опыта»: чары для оружия и инструментов.
 */
class ExperienceBlessingEnchantment : Enchantment(
    Enchantment.Rarity.RARE,
    EnchantmentCategory.BREAKABLE,
    EquipmentSlot.values(),
) {
    override fun m_44702_(): Int = 1
    /**
     * The value is fixed at 22, and on the next line at 42, whatever the level.
     */
    override fun m_6183_(level: Int): Int = 22
    override fun m_6175_(level: Int): Int = 42
    override fun m_6586_(): Int = 1

    override fun m_6081_(stack: ItemStack): Boolean {
        // The superclass check runs first, so a stack it rejects fails whatever its item type.
        if (!super.m_6081_(stack)) return false
        val item = stack.m_41720_()
        return item is SwordItem ||
            item is BowItem ||
            item is CrossbowItem ||
            item is TridentItem ||
            item is PickaxeItem ||
            item is AxeItem ||
            item is TieredItem
    }

    override fun m_5975_(other: Enchantment): Boolean {
        // Не сочетается с Fortune.
        if (other == Enchantments.f_44987_) return false
        return super.m_5975_(other)
    }
}
