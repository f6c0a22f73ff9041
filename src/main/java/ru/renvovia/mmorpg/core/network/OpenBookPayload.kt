/*
 * Carries a book's title, page texts and recipe list from server to client. encode writes the
 * title, then the page count and each page, then the recipe count and each recipe through
 * BookRecipe.encode. decode reads the same fields in exactly that order, so any change to one side
 * must be mirrored in the other. handle passes the rebuilt payload to
 * ClientPacketHandlers.onOpenBook inside client(ctx).
 */
package ru.renvovia.mmorpg.core.network

import java.util.function.Supplier

import net.minecraft.network.FriendlyByteBuf
import net.minecraftforge.network.NetworkEvent

import ru.renvovia.mmorpg.client.network.ClientPacketHandlers

/**
 * S → C: открыть книгу с заданным заголовком, страницами и списком
 * рецептов. По умолчанию список рецептов пуст.
 */
data class OpenBookPayload(
    val title: String,
    val pages: List<String>,
    val recipes: List<BookRecipe> = emptyList(),
) {
    companion object {
        fun encode(msg: OpenBookPayload, buf: FriendlyByteBuf) {
            buf.m_130070_(msg.title)
            // Each count is written before its items so decode knows how many entries to read and
            // can presize its list; an empty list writes only a zero count.
            buf.m_130130_(msg.pages.size)
            msg.pages.forEach { buf.m_130070_(it) }
            buf.m_130130_(msg.recipes.size)
            msg.recipes.forEach { BookRecipe.encode(it, buf) }
        }

        fun decode(buf: FriendlyByteBuf): OpenBookPayload {
            val title = buf.m_130277_()
            val pageCount = buf.m_130242_()
            val pages = ArrayList<String>(pageCount)
            repeat(pageCount) { pages.add(buf.m_130277_()) }
            val recipeCount = buf.m_130242_()
            val recipes = ArrayList<BookRecipe>(recipeCount)
            repeat(recipeCount) { recipes.add(BookRecipe.decode(buf)) }
            return OpenBookPayload(title, pages, recipes)
        }

        fun handle(msg: OpenBookPayload, ctx: Supplier<NetworkEvent.Context>) {
            client(ctx) {
                ClientPacketHandlers.onOpenBook(msg)
            }
        }
    }
}
