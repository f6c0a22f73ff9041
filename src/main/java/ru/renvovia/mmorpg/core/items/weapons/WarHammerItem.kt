/*
 * A single-stack sword with twice the superclass durability that keeps f_44983_ off at the
 * enchanting table and from books. splash and splashRadius, which defaults to 4.2, are stored as
 * public properties.
 */
package ru.renvovia.mmorpg.core.items.weapons

import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.item.Item
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.SwordItem
import net.minecraft.world.item.Tier
import net.minecraft.world.item.enchantment.Enchantment
import net.minecraft.world.item.enchantment.EnchantmentHelper
import net.minecraft.world.item.enchantment.Enchantments

class WarHammerItem(
    tier: Tier,
    dmg: Int,             // dmg
    spd: Float,           // spd
    val splash: Double,        // splash
    val splashRadius: Double = 4.2,
    fireResistant: Boolean = false

) : SwordItem(
    tier,
    dmg,
    spd,
    if (fireResistant) Item.Properties().m_41486_().m_41487_(1) else Item.Properties().m_41487_(1)
) {
    override fun m_7579_(stack: ItemStack, target: LivingEntity, attacker: LivingEntity): Boolean {
        return super.m_7579_(stack, target, attacker)
    }
    override fun getMaxDamage(stack: ItemStack): Int {
        // Doubles whatever the superclass reports for this stack; for example, a base of 498
        // becomes 996.
        return super.getMaxDamage(stack) * 2
    }

    /**
     * The && short-circuits, so f_44983_ is refused before the superclass is asked. All other
     * enchantments follow the superclass rules.
     */
    override fun canApplyAtEnchantingTable(stack: ItemStack, enchantment: Enchantment): Boolean =
        enchantment != Enchantments.f_44983_ && super.canApplyAtEnchantingTable(stack, enchantment)

    override fun isBookEnchantable(stack: ItemStack, book: ItemStack): Boolean {
        // Rejects the whole book when f_44983_ is among its enchantments, even alongside others.
        if (EnchantmentHelper.m_44831_(book).containsKey(Enchantments.f_44983_)) return false
        return super.isBookEnchantable(stack, book)
    }
}
