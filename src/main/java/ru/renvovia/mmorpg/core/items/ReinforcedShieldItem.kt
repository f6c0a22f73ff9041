/*
 * A vanilla shield item whose client rendering extensions are supplied by
 * ReinforcedShieldClientExtensions through initializeClient.
 */
package ru.renvovia.mmorpg.core.items

import net.minecraft.world.item.Item
import net.minecraft.world.item.ShieldItem
import net.minecraftforge.client.extensions.common.IClientItemExtensions
import java.util.function.Consumer

class ReinforcedShieldItem(properties: Item.Properties) : ShieldItem(properties) {
    override fun initializeClient(consumer: Consumer<IClientItemExtensions>) {
        consumer.accept(ReinforcedShieldClientExtensions)
    }
}
