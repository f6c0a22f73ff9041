/*
 * A single-stack sword that cuts the superclass durability to three quarters and then doubles it.
 * It blocks f_44983_ at the table and from books. Its companion holds fixed tuning values that
 * every dagger shares, separate from the dmg and spd given to the constructor.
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

class WarDaggerItem(
    tier: Tier,
    dmg: Int,          // dmg
    spd: Float,        // spd
    fireResistant: Boolean = false
) : SwordItem(
    tier,
    dmg,
    spd,
    if (fireResistant) Item.Properties().m_41486_().m_41487_(1) else Item.Properties().m_41487_(1)
) {
    companion object {
        const val ATTACK_SPEED = -1.75f
        const val SPECIAL_EVERY = 8
        const val CRIT_MUL = 1.6f
        const val STUN_MS = 400L
        const val REACH_BONUS = 0.2
    }

    override fun getMaxDamage(stack: ItemStack): Int {
        val base = super.getMaxDamage(stack)
        // This uses integer math. A base of 224 gives 224*3/4 = 168 and then 336. A base of 1
        // gives 0, which is lifted to 1 and then doubled to 2, so the result is never below 2.
        return (base * 3 / 4).coerceAtLeast(1) * 2
    }

    override fun m_7579_(stack: ItemStack, target: LivingEntity, attacker: LivingEntity): Boolean {
        return super.m_7579_(stack, target, attacker)
    }

    override fun canApplyAtEnchantingTable(stack: ItemStack, enchantment: Enchantment): Boolean {
        return enchantment != Enchantments.f_44983_ && super.canApplyAtEnchantingTable(stack, enchantment)
    }

    override fun isBookEnchantable(stack: ItemStack, book: ItemStack): Boolean {
        // Any book that holds f_44983_ is rejected, whatever else it carries.
        if (EnchantmentHelper.m_44831_(book).containsKey(Enchantments.f_44983_)) return false
        return super.isBookEnchantable(stack, book)
    }
}
