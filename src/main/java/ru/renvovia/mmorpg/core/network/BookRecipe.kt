/*
 * Carries one recipe-book entry over the network: a result id with its count, a note, and a 3x3
 * grid of optional ingredient ids with a count per cell. encode and decode must keep the same
 * field order: result, count, note, then nine cells, each written as a presence flag, an optional
 * id and a count.
 */
package ru.renvovia.mmorpg.core.network

import net.minecraft.network.FriendlyByteBuf

/** Рецепт для книги рецептов. */
data class BookRecipe(
    /** registryName результата. */
    val result: String,
    val count: Int,
    /** 9 ячеек сетки: registryName ингредиента или null. */
    val cells: List<String?>,
    /** Требуемое количество по ячейкам (по умолчанию 1). */
    val counts: List<Int>,
    /** Текст примечания. */
    val note: String
) {
    companion object {
        fun encode(msg: BookRecipe, buf: FriendlyByteBuf) {
            buf.writeUtf(msg.result)
            buf.writeVarInt(msg.count)
            buf.writeUtf(msg.note)
            // Always writes exactly nine cells, whatever the list sizes; e.g. cells with four
            // entries are padded with five empty slots, and entries past index 8 are dropped.
            for (i in 0 until 9) {
                val c = msg.cells.getOrNull(i)
                buf.writeBoolean(c != null)
                if (c != null) buf.writeUtf(c)
                // A missing count is sent as 1, the documented default.
                buf.writeVarInt(msg.counts.getOrNull(i) ?: 1)
            }
        }

        fun decode(buf: FriendlyByteBuf): BookRecipe {
            val result = buf.readUtf()
            val count = buf.readVarInt()
            val note = buf.readUtf()
            val cells = ArrayList<String?>(9)
            val counts = ArrayList<Int>(9)
            for (i in 0 until 9) {
                // The id is read only when the flag is true, mirroring encode, so both decoded
                // lists always hold nine elements.
                cells.add(if (buf.readBoolean()) buf.readUtf() else null)
                counts.add(buf.readVarInt())
            }
            return BookRecipe(result, count, cells, counts, note)
        }
    }
}
