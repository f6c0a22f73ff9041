/*
 * A base for items that open something when used. On the server, with a server player, use hands
 * the held stack to the subclass's open and reports success; the client only reports success.
 */
package ru.renvovia.mmorpg.core.items.misc

import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.InteractionHand
import net.minecraft.world.InteractionResultHolder
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.Item
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.Level

abstract class ReadableBookItem(properties: Properties) : Item(properties) {
    /**
     * Empty by default; subclasses override it to supply their own keys.
     */
    open val tooltipKeys: Array<String> = emptyArray()

    /**
     * Called only on the server, with the stack from the hand that was used.
     */
    abstract fun open(player: ServerPlayer, stack: ItemStack)

    override fun m_7203_(level: Level, player: Player, usedHand: InteractionHand): InteractionResultHolder<ItemStack> {
        if (!level.f_46443_ && player is ServerPlayer) {
            open(player, player.m_21120_(usedHand))
            return InteractionResultHolder.m_19090_(player.m_21120_(usedHand))
        }
        return InteractionResultHolder.m_19090_(player.m_21120_(usedHand))
    }
}
