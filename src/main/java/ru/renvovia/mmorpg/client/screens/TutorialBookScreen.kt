/*
 * Draws a paged guidebook screen: the first pages show translated, word-wrapped text and the rest
 * lay out recipe cards in a grid sized to the window. init() works out the content rectangle, how
 * many cards fit on a page and the total page count, then wires the previous and next buttons,
 * which move the shared page index and reset the scroll. render() recomputes the page height and
 * scroll limit every frame, then draws either text or a recipe page clipped to the content
 * rectangle. Recipe ids are looked up in the item registry once and cached, failed lookups
 * included.
 */
package ru.renvovia.mmorpg.client.screens

import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.gui.screens.Screen
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.core.registries.Registries
import net.minecraft.network.chat.Component
import net.minecraft.resources.ResourceLocation
import net.minecraft.tags.TagKey
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.Items
import net.minecraft.world.level.ItemLike
import ru.renvovia.mmorpg.client.MorpgGuiIcons
import ru.renvovia.mmorpg.client.ui.ClientTheme
import ru.renvovia.mmorpg.core.network.BookRecipe

/**
 * Canvas-rendered Dispersion guidebook. Each tutorial book carries a
 * list of recipes plus optional plain-text pages; the reader renders recipe
 * spreads with 3×3 grids (slots, counts, arrows, result) and
 * shows text-only pages without the recipe canvas.
 */
class TutorialBookScreen(
    parent: Screen?,
    private val titleText: Component,
    private val textPages: List<String>,
    private val recipes: List<BookRecipe> = emptyList(),
) : MorpgScreenBase(parent, titleText) {
    /** Logical page index across text pages followed by computed recipe pages. */
    private var page = 0
    /**
     * Kept so syncNav can toggle them; null until init has run.
     */
    private var prevPage: MorpgUiButton? = null
    private var nextPage: MorpgUiButton? = null

    /**
     * Layout set in init: how many BLOCK_W×BLOCK_H cards fit across and down, their product per
     * page, the recipe page count, and the total, which is at least 1 so an empty book still reads
     * "1/1".
     */
    private var columns = 1
    private var rows = 1
    private var perPage = 1
    private var recipePages = 0
    private var totalPages = 1

    // Content area bounds, shared by text pages and recipe grids; recomputed in init().
    private var contentLeft = 52
    private var contentTop = 40
    private var contentRight = 60
    private var contentBottom = 60

    /** Item or tag id → resolved stack (null when the id does not resolve). */
    private val stackCache = HashMap<String, ItemStack?>()

    // Scroll over the current page content (text and recipe list pages).
    private var scroll = 0
    /**
     * Recomputed in every render, then read by mouseScrolled and drawScrollbar.
     */
    private var maxScroll = 0
    private var pageHeight = 0

    override fun init() {
        contentLeft = 52
        contentTop = 40
        // The floors keep the content area at least 120×90 on tiny windows. For a 400×300 window:
        // right 364, bottom 236, so 312×196 gives 2 columns, 2 rows and 4 cards per page.
        contentRight = (width - 36).coerceAtLeast(contentLeft + 120)
        contentBottom = (height - 64).coerceAtLeast(contentTop + 90)
        val availW = contentRight - contentLeft
        val availH = contentBottom - contentTop
        columns = (availW / BLOCK_W).coerceAtLeast(1)
        rows = (availH / BLOCK_H).coerceAtLeast(1)
        perPage = (columns * rows).coerceAtLeast(1)
        // Ceiling division: 9 recipes at 4 per page gives (9+3)/4 = 3 pages.
        recipePages = if (recipes.isEmpty()) 0 else (recipes.size + perPage - 1) / perPage
        totalPages = (textPages.size + recipePages).coerceAtLeast(1)
        // init runs again on resize, so the old page index is clamped to the new page count.
        page = page.coerceIn(0, totalPages - 1)
        scroll = 0
        prevPage = addRenderableWidget(MorpgUiButton(width / 2 - 110, height - 32, 40, 20, Component.literal("<")) {
            page = (page - 1).coerceAtLeast(0)
            scroll = 0
            syncNav()
        })
        nextPage = addRenderableWidget(MorpgUiButton(width / 2 + 70, height - 32, 40, 20, Component.literal(">")) {
            page = (page + 1).coerceAtMost(totalPages - 1)
            scroll = 0
            syncNav()
        })
        addBackButton(width / 2 - 48, height - 32) { onClose() }
        // Sets the button states for the page that was just clamped.
        syncNav()
    }

    override fun mouseScrolled(mx: Double, my: Double, delta: Double): Boolean {
        if (maxScroll > 0) {
            // Each wheel notch moves 24 px, and wheel-up (positive delta) scrolls toward the top.
            // The event is consumed only when the page overflows.
            scroll = (scroll - (delta * 24).toInt()).coerceIn(0, maxScroll)
            return true
        }
        return super.mouseScrolled(mx, my, delta)
    }

    private fun syncNav() {
        prevPage?.active = page > 0
        nextPage?.active = page < totalPages - 1
    }

    override fun render(gg: GuiGraphics, mx: Int, my: Int, pt: Float) {
        renderBackground(gg)
        drawHeader(gg, titleText, 0, 6, width)
        ClientTheme.drawShell(gg, 24, 28, width - 24, height - 48)
        ClientTheme.drawCrest(gg, width - 72, 36, 36, 0.28f)
        MorpgGuiIcons.blit(gg, MorpgGuiIcons.Id.BOOK, 28, 32, 16)
        val viewH = (contentBottom - contentTop).coerceAtLeast(1)
        val viewW = (contentRight - contentLeft).coerceAtLeast(1)
        // A text page is its wrapped line count times 9 px. A recipe page is the full grid height,
        // which overflows the area only when the area is shorter than one block.
        pageHeight = if (page < textPages.size) {
            font.split(Component.translatable(textPages[page]), viewW).size * 9
        } else {
            rows * BLOCK_H
        }
        maxScroll = (pageHeight - viewH).coerceAtLeast(0)
        // Clamps a scroll left over from a taller page.
        scroll = scroll.coerceIn(0, maxScroll)
        // The content is drawn shifted up by scroll, and the scissor hides whatever falls outside
        // the rectangle.
        gg.enableScissor(contentLeft, contentTop, contentRight, contentBottom)
        if (page < textPages.size) {
            gg.drawWordWrap(font, Component.translatable(textPages[page]), contentLeft, contentTop - scroll, viewW, 0xFFEEEEEE.toInt())
        } else {
            renderRecipePage(gg, page - textPages.size, scroll)
        }
        gg.disableScissor()
        if (maxScroll > 0) {
            drawScrollbar(gg)
        }
        gg.drawCenteredString(font, "${page + 1}/$totalPages", width / 2, height - 58, 0xFFAAAAAA.toInt())
        // Widgets are drawn last so the buttons sit on top of the page.
        super.render(gg, mx, my, pt)
    }

    /** Thin slider on the right edge of the text/page content area. */
    private fun drawScrollbar(gg: GuiGraphics) {
        val x1 = contentRight - 3
        val x2 = contentRight - 1
        val trackH = (contentBottom - contentTop).coerceAtLeast(1)
        gg.fill(x1, contentTop, x2, contentBottom, 0x40FFFFFF)
        // The thumb is sized to the visible share of the page: a 196 px track over a 392 px page
        // gives 98 px, kept within 10..trackH. It is called only when maxScroll > 0, so pageHeight
        // is positive here.
        val thumbH = (trackH.toFloat() * trackH / pageHeight).toInt().coerceIn(10, trackH)
        val travel = (trackH - thumbH).coerceAtLeast(1)
        // The thumb moves in proportion to scroll: with 98 px of travel and scroll at half of
        // maxScroll it sits 49 px below contentTop.
        val thumbY = contentTop + (if (maxScroll > 0) travel * scroll / maxScroll else 0)
        gg.fill(x1, thumbY, x2, thumbY + thumbH, 0xFFB9C6DA.toInt())
    }

    /** Draw one logical page worth of recipe canvases, centered in the content area. */
    private fun renderRecipePage(gg: GuiGraphics, index: Int, scrollOffset: Int) {
        // index counts recipe pages only, since the caller has already subtracted the text pages.
        val first = index * perPage
        val gridW = columns * BLOCK_W
        val gridH = rows * BLOCK_H
        // Centres the grid horizontally, and falls back to left-aligned when the grid is wider
        // than the area.
        val originX = contentLeft + ((contentRight - contentLeft - gridW) / 2).coerceAtLeast(0)
        // Vertical centering minus the pixel scroll offset; the scissor clips overflow above.
        val originY = contentTop + ((contentBottom - contentTop - gridH) / 2).coerceAtLeast(0) - scrollOffset
        for (i in 0 until perPage) {
            // The last page may be partial, so the loop stops at the first missing recipe.
            val recipe = recipes.getOrNull(first + i) ?: break
            drawRecipe(gg, recipe, originX + (i % columns) * BLOCK_W, originY + (i / columns) * BLOCK_H)
        }
    }

    private fun drawRecipe(gg: GuiGraphics, recipe: BookRecipe, x: Int, y: Int) {
        // A recipe whose result id does not resolve draws nothing, which leaves its cell blank.
        val result = stack(recipe.result) ?: return
        gg.drawString(font, font.plainSubstrByWidth(result.hoverName.string, BLOCK_W - 6), x, y, 0xFFEAD9A0.toInt(), false)
        val gridY = y + 12
        for (r in 0 until 3) {
            for (c in 0 until 3) {
                val gx = x + c * SLOT
                val gy = gridY + r * SLOT
                drawSlot(gg, gx, gy, SLOT)
                // Cells are row-major (index r*3+c). A missing or unresolved cell leaves an empty
                // slot, and counts default to 1 and are drawn only above 1.
                val ingredient = recipe.cells.getOrNull(r * 3 + c) ?: continue
                val itemStack = stack(ingredient) ?: continue
                gg.renderItem(itemStack, gx + 1, gy + 1)
                val need = recipe.counts.getOrElse(r * 3 + c) { 1 }
                if (need > 1) {
                    gg.drawString(font, need.toString(), gx + 11, gy + 10, 0xFFFFFF, true)
                }
            }
        }
        // Arrow and the bigger result slot.
        val arrowX = x + 3 * SLOT + 3
        val arrowY = gridY + SLOT + 2
        drawArrow(gg, arrowX, arrowY)
        val resultX = arrowX + 17
        drawSlot(gg, resultX, gridY + SLOT - 1, SLOT + 2)
        gg.renderItem(result, resultX + 2, gridY + SLOT + 1)
        if (recipe.count > 1) {
            gg.drawString(font, recipe.count.toString(), resultX + 12, gridY + SLOT + 11, 0xFFFFFF, true)
        }
        // Details note below the grid.
        val note = noteText(recipe.note)
        if (note.isNotEmpty()) {
            gg.drawString(font, font.plainSubstrByWidth(note, BLOCK_W - 4), x, gridY + 3 * SLOT + 2, 0xFF9FB0C8.toInt(), false)
        }
    }

    private fun drawSlot(gg: GuiGraphics, x: Int, y: Int, size: Int) {
        gg.fill(x, y, x + size, y + size, 0xFF3C4048.toInt())
        gg.fill(x + 1, y + 1, x + size - 1, y + size - 1, 0xFF15171B.toInt())
    }

    private fun drawArrow(gg: GuiGraphics, x: Int, y: Int) {
        val color = 0xFFB9C6DA.toInt()
        // The shaft is an 8×2 bar, followed by four 1 px head columns.
        gg.fill(x, y + 3, x + 8, y + 5, color)
        for (i in 0..3) {
            // Column i spans from y+3−i to y+6+i, so the head columns grow from 3 px to 9 px tall.
            gg.fill(x + 7 + i, y + 3 - i, x + 8 + i, y + 3 + i + 3, color)
        }
    }

    /**
     * Maps short note codes to translated labels. The form "ench:a:b:c" needs at least four
     * colon-separated parts and yields the enchantment name from a and b plus c. Every other value
     * yields an empty string, so no note is drawn.
     */
    private fun noteText(note: String): String = when {
        note.isEmpty() -> ""
        note == "shapeless" -> Component.translatable("book.dispersion.tutorial.shapeless").string
        note == "smelt" -> Component.translatable("book.dispersion.tutorial.smelt").string
        note == "smith" -> Component.translatable("book.dispersion.tutorial.smith").string
        note.startsWith("ench:") -> {
            val parts = note.split(":")
            if (parts.size >= 4) Component.translatable("enchantment.${parts[1]}.${parts[2]}").string + " " + parts[3] else ""
        }
        else -> ""
    }

    /** Resolve a tutorial slot id ("minecraft:item" or "#minecraft:tag") to a stack. */
    private fun stack(id: String): ItemStack? {
        // Unresolved ids are cached as null. The containsKey check tells a cached null apart from
        // an id never seen, so failing ids are not looked up again every frame.
        stackCache[id]?.let { return it }
        if (stackCache.containsKey(id)) {
            return stackCache[id]
        }
        val resolved = resolveStack(id)
        stackCache[id] = resolved
        return resolved
    }

    private fun resolveStack(id: String): ItemStack? {
        // A tag id resolves to the first item in the tag; an unparsable id, an unbound tag or an
        // empty tag gives null.
        if (id.startsWith("#")) {
            val loc = ResourceLocation.tryParse(id.substring(1)) ?: return null
            val tag = TagKey.create(Registries.ITEM, loc)
            val set = BuiltInRegistries.ITEM.getTag(tag).orElse(null) ?: return null
            return set.firstOrNull()?.let { ItemStack(it.value() as ItemLike) }
        }
        val loc = ResourceLocation.tryParse(id) ?: return null
        val item = BuiltInRegistries.ITEM.get(loc)
        // The item registry hands back air for ids it does not know, so air counts as unresolved.
        if (item == Items.AIR) {
            return null
        }
        return ItemStack(item)
    }

    private companion object {
        /**
         * Pixel sizes: the side of a grid slot, and the width and height of one recipe card
         * including its title and note.
         */
        const val SLOT = 18
        const val BLOCK_W = 132
        const val BLOCK_H = 94
    }
}
