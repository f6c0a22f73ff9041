/*
 * Declares a three-level armor enchantment that can only be applied to ArmorItem stacks. It
 * refuses to combine with three vanilla enchantments and with this mod's physical_protection
 * enchantment, which is matched by registry id.
 */
package ru.renvovia.mmorpg.core.enchant

import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.world.entity.EquipmentSlot
import net.minecraft.world.item.ArmorItem
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.enchantment.Enchantment
import net.minecraft.world.item.enchantment.EnchantmentCategory
import net.minecraft.world.item.enchantment.Enchantments

/**
 * Антимагия: чары для брони, до 3 уровней.
 */
class AntimagicEnchantment : Enchantment(
    Enchantment.Rarity.RARE,
    EnchantmentCategory.ARMOR,
    arrayOf(
        EquipmentSlot.HEAD,
        EquipmentSlot.CHEST,
        EquipmentSlot.LEGS,
        EquipmentSlot.FEET,
    ),
) {
    override fun m_44702_(): Int = 1
    /**
     * The value grows by 10 per level, giving 12, 22 and 32 for levels 1 to 3; the next line
     * likewise gives 30, 40 and 50.
     */
    override fun m_6183_(level: Int): Int = 12 + (level - 1) * 10
    override fun m_6175_(level: Int): Int = 30 + (level - 1) * 10
    override fun m_6586_(): Int = 3
    override fun m_6081_(stack: ItemStack): Boolean {
        // Both the ArmorItem check and the superclass check must pass.
        return stack.m_41720_() is ArmorItem && super.m_6081_(stack)
    }
    override fun m_5975_(other: Enchantment): Boolean {
        // Несовместимые ванильные чары
        if (other == Enchantments.f_44987_) return false
        if (other == Enchantments.f_44982_) return false
        if (other == Enchantments.f_44965_) return false
        // Не сочетается с физической защитой этого мода
        val otherKey = BuiltInRegistries.f_256876_.m_7981_(other)
        if (otherKey != null &&
            otherKey.m_135827_() == "dispersion" &&
            otherKey.m_135815_() == "physical_protection") return false
        return super.m_5975_(other)
    }
}
