/*
 * A plain item whose only behaviour is that every stack renders with the enchantment glint.
 */
package ru.renvovia.mmorpg.core.items.misc

import net.minecraft.world.item.Item
import net.minecraft.world.item.ItemStack

class SoulTormentorItem(properties: Properties) : Item(properties) {
    override fun m_5812_(stack: ItemStack): Boolean = true
}
