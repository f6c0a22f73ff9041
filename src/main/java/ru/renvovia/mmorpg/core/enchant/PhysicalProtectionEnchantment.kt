/*
 * Defines an armor-category enchantment that applies to every equipment slot, with two cost
 * methods that are linear in level and a compatibility rule that also rejects antimagic by
 * registry key.
 */
package ru.renvovia.mmorpg.core.enchant

import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.world.entity.EquipmentSlot
import net.minecraft.world.item.enchantment.Enchantment
import net.minecraft.world.item.enchantment.EnchantmentCategory
import net.minecraft.world.item.enchantment.Enchantments

class PhysicalProtectionEnchantment : Enchantment(Enchantment.Rarity.RARE, EnchantmentCategory.ARMOR, EquipmentSlot.values()) {

    override fun m_44702_(): Int = 1

    override fun m_6586_(): Int = 4

    /**
     * Grows by 9 per level from 5, so level 1 gives 5 and level 4 gives 32.
     */
    override fun m_6183_(level: Int): Int = 5 + (level - 1) * 9

    /**
     * Always 15 above m_6183_ at the same level, so level 1 gives 20 and level 4 gives 47.
     */
    override fun m_6175_(level: Int): Int = m_6183_(level) + 15

    // Incompatible with the vanilla protection enchantments and with this mod's antimagic
    override fun m_5975_(other: Enchantment): Boolean {
        if (other == Enchantments.f_44965_) return false
        if (other == Enchantments.f_44968_) return false
        if (other == Enchantments.f_44966_) return false
        if (other == Enchantments.f_44969_) return false
        val key = BuiltInRegistries.f_256876_.m_7981_(other)
        // Antimagic is matched by namespace and path rather than by instance, and a null key skips
        // this test.
        if (key != null && key.m_135827_() == "dispersion" && key.m_135815_() == "antimagic") return false
        return super.m_5975_(other)
    }
}
