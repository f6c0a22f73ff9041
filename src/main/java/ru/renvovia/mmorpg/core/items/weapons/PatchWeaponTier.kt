/*
 * Five fixed material tiers implement Tier. Each overridden method hands back its constructor
 * value unchanged, and the repair ingredient comes from a tag through a supplier.
 */
package ru.renvovia.mmorpg.core.items.weapons

import net.minecraft.world.item.Tier
import net.minecraft.world.item.crafting.Ingredient
import net.minecraftforge.common.Tags

enum class PatchWeaponTier(
    private val harvestLevel: Int,
    private val maxUses: Int,
    private val efficiency: Float,
    private val damageBonus: Float,
    private val enchantability: Int,
    private val repairItem: () -> Ingredient
) : Tier {
    /**
     * Arguments follow the constructor order: harvestLevel, maxUses, efficiency, damageBonus,
     * enchantability, then the repair supplier. STONE is level 2, 168 uses, 4.0 efficiency, 1.0
     * bonus and 5 enchantability.
     */
    STONE(  2,  168,  4.0f, 1.0f,  5,  { Ingredient.m_204132_(Tags.Items.COBBLESTONE)     }),
    IRON(   2,  224,  6.0f, 2.0f, 14,   { Ingredient.m_204132_(Tags.Items.INGOTS_IRON)     }),
    GOLD(  0,   96, 12.0f, 0.0f, 22,{ Ingredient.m_204132_(Tags.Items.INGOTS_GOLD)     }),
    DIAMOND(3,  498,  8.0f, 3.0f, 10,   { Ingredient.m_204132_(Tags.Items.GEMS_DIAMOND)    }),
    NETHERITE(4,536, 9.0f, 4.0f,15,{ Ingredient.m_204132_(Tags.Items.INGOTS_NETHERITE) });

    override fun m_6609_() = maxUses
    override fun m_6624_() = efficiency
    override fun m_6631_() = damageBonus
    override fun m_6604_() = harvestLevel
    override fun m_6601_() = enchantability
    /**
     * The supplier runs on every call, so each call builds a new Ingredient rather than reusing
     * one made when the enum loads.
     */
    override fun m_6282_() = repairItem()
}
