/*
 * Registers, on the client-side mod event bus, one color provider for the DARKWOOD_LEAVES block
 * and another for its item, each returning the same constant for every input.
 */
package ru.renvovia.mmorpg.client.render

import net.minecraft.client.color.block.BlockColor
import net.minecraft.client.color.item.ItemColor
import net.minecraft.core.BlockPos
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.BlockAndTintGetter
import net.minecraft.world.level.block.state.BlockState
import net.minecraftforge.api.distmarker.Dist
import net.minecraftforge.client.event.RegisterColorHandlersEvent
import net.minecraftforge.eventbus.api.SubscribeEvent
import net.minecraftforge.fml.common.Mod

import ru.renvovia.mmorpg.core.registry.ModBlocks
import ru.renvovia.mmorpg.core.registry.ModItems

/** Без тинта: листва тёмного леса (блок и предмет) окрашивается белым, т. е. остаётся цвета текстуры. */
@Mod.EventBusSubscriber(modid = "dispersion", bus = Mod.EventBusSubscriber.Bus.MOD, value = [Dist.CLIENT])
object ClientBlockColors {

    @JvmStatic
    @SubscribeEvent
    fun blocks(event: RegisterColorHandlersEvent.Block) {
        // All parameters are ignored, including the tint index, so every tint layer at every
        // position gets 0xFFFFFF, even with a null level or position.
        val color = BlockColor { _: BlockState, _: BlockAndTintGetter?, _: BlockPos?, _: Int -> 0xFFFFFF }
        event.register(color, ModBlocks.DARKWOOD_LEAVES.get())
    }

    @JvmStatic
    @SubscribeEvent
    fun items(event: RegisterColorHandlersEvent.Item) {
        // The item provider likewise returns the constant for any stack and tint index, which
        // keeps the item consistent with the placed block.
        val color = ItemColor { _: ItemStack, _: Int -> 0xFFFFFF }
        event.register(color, ModItems.DARKWOOD_LEAVES.get())
    }
}
