/*
 * Defines a readable book with a two-line tooltip. Opening it for a server player sends the title
 * key, eleven page keys and recipes built from the server's loaded recipe data.
 */
package ru.renvovia.mmorpg.core.items.misc

import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.item.Item
import net.minecraft.world.item.ItemStack
import ru.renvovia.mmorpg.core.network.MorpgNetworking

class TutorialBookItem(properties: Item.Properties) : ReadableBookItem(properties) {

    override val tooltipKeys = arrayOf(
        "item.dispersion.tutorial_book.desc1",
        "item.dispersion.tutorial_book.desc2",
    )

    /**
     * The keys run in order from page1 to page11.
     */
    private val pages = (1..11).map { "book.dispersion.tutorial.page$it" }

    override fun open(player: ServerPlayer, stack: ItemStack) {
        MorpgNetworking.openBook(player, "book.dispersion.tutorial.title", pages, TutorialRecipes.build(player.server))
    }
}
