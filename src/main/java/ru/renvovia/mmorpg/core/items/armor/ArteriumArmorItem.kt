/*
 * Armor piece built on ArteriumArmorMaterial that takes its maximum damage from that material by
 * armor type and adds a green bonus block to its tooltip. The armor type from the constructor is
 * kept so getMaxDamage can pass it to ArteriumArmorMaterial.m_266425_ on every call. The tooltip
 * adds an m_237119_ component after the base lines, then one green line for a heading key and one
 * for each BONUS_KEYS entry.
 */
package ru.renvovia.mmorpg.core.items.armor

import net.minecraft.ChatFormatting
import net.minecraft.network.chat.Component
import net.minecraft.world.item.ArmorItem
import net.minecraft.world.item.Item
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.TooltipFlag
import net.minecraft.world.level.Level
import ru.renvovia.mmorpg.core.arterium.ArteriumArmorMaterial

// Броня из артериума.
class ArteriumArmorItem(
    private val armorType: ArmorItem.Type,
    properties: Item.Properties,
) : ArmorItem(ArteriumArmorMaterial, armorType, properties) {

    /**
     * The stack is ignored, so every stack of the same armor type reports the same value whatever
     * data it carries.
     */
    override fun getMaxDamage(stack: ItemStack): Int = ArteriumArmorMaterial.m_266425_(armorType)

    override fun m_7373_(stack: ItemStack, level: Level?, tooltip: MutableList<Component>, flag: TooltipFlag) {
        // Base lines are added first so the bonus block always ends up below them.
        super.m_7373_(stack, level, tooltip, flag)
        tooltip.add(Component.m_237119_())
        tooltip.add(Component.m_237115_("tooltip.dispersion.armor.bonuses").m_130940_(ChatFormatting.GREEN))
        // Lines follow the BONUS_KEYS order, so reordering the list reorders the tooltip.
        for (key in BONUS_KEYS) {
            tooltip.add(Component.m_237115_(key).m_130940_(ChatFormatting.GREEN))
        }
    }

    private companion object {
        val BONUS_KEYS = listOf(
            "tooltip.dispersion.arterium.attributes",
            "tooltip.dispersion.arterium.hp",
            "tooltip.dispersion.arterium.magic",
            "tooltip.dispersion.arterium.crit",
            "tooltip.dispersion.arterium.effect",
            "tooltip.dispersion.arterium.slow",
        )
    }
}
