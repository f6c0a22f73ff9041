/*
 * Checks for and removes the enchantments f_44987_ and f_44982_ on a stack, reading and writing
 * the enchantment map through the vanilla helper of the same name.
 */
package ru.renvovia.mmorpg.core.enchant

import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.enchantment.Enchantments

/**
 * Shares its simple name with the vanilla helper, so calls to the vanilla one are written fully
 * qualified.
 */
internal object EnchantmentHelper {

    fun hasFortuneOrLooting(stack: ItemStack): Boolean {
        val enchants = net.minecraft.world.item.enchantment.EnchantmentHelper.m_44831_(stack)
        return enchants.containsKey(Enchantments.f_44987_)
            || enchants.containsKey(Enchantments.f_44982_)
    }

    fun stripFortuneOrLooting(stack: ItemStack) {
        // The map is copied into a mutable map for editing. Removing an absent key does nothing,
        // and the whole edited map is then written back to the stack.
        val enchants = net.minecraft.world.item.enchantment.EnchantmentHelper.m_44831_(stack)
            .toMutableMap()
        enchants.remove(Enchantments.f_44987_)
        enchants.remove(Enchantments.f_44982_)
        net.minecraft.world.item.enchantment.EnchantmentHelper.m_44865_(enchants, stack)
    }
}
