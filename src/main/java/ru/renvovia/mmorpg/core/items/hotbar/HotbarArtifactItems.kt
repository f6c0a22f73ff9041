/*
 * Registers one HotbarArtifactItem for each HotbarArtifactType through ModRegistries.ITEMS, using
 * the type's id as the name. The returned RegistryObject is kept in ITEMS, which as a
 * LinkedHashMap preserves registration order.
 */
package ru.renvovia.mmorpg.core.items.hotbar

import net.minecraft.world.item.Item
import net.minecraft.world.item.Rarity
import net.minecraftforge.registries.RegistryObject
import ru.renvovia.mmorpg.core.registry.ModRegistries

/**
 * Реестр предметов-артефактов хотбара. У каждого свой регистрируемый [Item];
 * ID = id типа.
 */
object HotbarArtifactItems {

    /**
     * Registering a type a second time with the same id replaces its earlier entry in this map.
     */
    val ITEMS: MutableMap<String, RegistryObject<HotbarArtifactItem>> = LinkedHashMap()

    fun register(type: HotbarArtifactType, rarity: Rarity = Rarity.UNCOMMON, durability: Int = 0, enchantable: Boolean = true): RegistryObject<HotbarArtifactItem> {
        val reg = ModRegistries.ITEMS.register(type.id) {
            HotbarArtifactItem(
                type,
                Item.Properties().m_41487_(1).m_41497_(rarity).apply { if (durability > 0) m_41503_(durability) },
                enchantable = enchantable,
            )
        }
        ITEMS[type.id] = reg
        return reg
    }
}
