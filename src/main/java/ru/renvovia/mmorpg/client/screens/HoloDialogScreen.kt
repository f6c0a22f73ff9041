/*
 * Shows a two-level dialog for the hologram NPC given by entityId. Page 0 offers trade, talk and
 * back. Pages 1 and up list route and clip rows, and each row sends its action string to the
 * server. All state lives in page and rows: every button changes page and then calls
 * rebuildWidgets, which runs init again, so init picks the layout from page and rebuilds every
 * widget. Closing returns to the parent screen.
 */
package ru.renvovia.mmorpg.client.screens

import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.gui.components.Button
import net.minecraft.client.gui.screens.Screen
import net.minecraft.network.chat.Component
import ru.renvovia.mmorpg.core.network.HoloDialogActionPayload
import ru.renvovia.mmorpg.core.network.MorpgNetworking

/**
 * Диалог голограммного NPC. Первый экран — кнопки:
 *  - «Торговля» → серверный action `trade` и закрытие диалога.
 *  - «Диалог»   → переход на второй экран со списками «Пути» и «Клипы».
 */
class HoloDialogScreen(
    private val parent: Screen?,
    private val entityId: Int,
    clips: List<String>,
    routes: List<String>,
) : Screen(Component.translatable("screen.dispersion.holo.title")) {

    // Унифицированный ряд режима диалога:
    //  - route-ряд: label="<имя пути>", action="path:<имя пути>"
    //  - clip-ряд:  label="<имя клипа>", action="anim:<имя>"
    // "" action для заголовочных рядов-разделителей.
    private data class Row(val label: String, val action: String = "", val header: Boolean = false)

    /**
     * Clip names are cut to the part after the last dot, then deduplicated and sorted, so "a.idle"
     * and "b.idle" become a single "idle" row; a name without a dot stays whole.
     */
    private val names = clips.map { it.substringAfterLast('.') }.distinct().sorted()
    /**
     * Routes are only deduplicated and sorted, so row order does not depend on the order the
     * server sent them in.
     */
    private val routeNames = routes.distinct().sorted()
    /** 0 = главный экран (Торговля/Диалог), 1 и больше = номер страницы рядов режима диалога. */
    private var page = 0
    /** Собранные ряды режима диалога (два смысловых списка с заголовками). */
    private var rows: List<Row> = emptyList()

    /**
     * Returning false keeps the game from pausing while the dialog is open.
     */
    override fun isPauseScreen(): Boolean = false

    /** Сколько рядов смогут встать на окно: ряд 22px. */
    private fun rowsPerScreen(): Int =
        ((height - 80) / ROW_H).coerceIn(1, MAX_PAGE_SIZE)

    override fun init() {
        // rebuildWidgets re-enters here after every page change, so this branch alone decides
        // which layout appears.
        if (page == 0) initMain() else initAnims()
    }

    private fun initMain() {
        val cx = width / 2
        // The three buttons start 30px above the vertical centre and are stacked 24px apart (20px
        // button plus 4px gap).
        var y = height / 2 - 30
        addRenderableWidget(Button.builder(Component.translatable("screen.dispersion.holo.trade")) {
            // Trade is the only main-page action sent to the server, and the dialog closes
            // straight after it.
            MorpgNetworking.toServer(HoloDialogActionPayload(entityId, "trade"))
            onClose()
        }.bounds(cx - 100, y, 200, 20).build())
        y += 24
        addRenderableWidget(Button.builder(Component.translatable("screen.dispersion.holo.talk")) {
            // Setting page before rebuildWidgets makes the following init call go to initAnims.
            page = 1; rebuildWidgets()
        }.bounds(cx - 100, y, 200, 20).build())
        y += 24
        addRenderableWidget(Button.builder(Component.translatable("gui.back")) { onClose() }
            .bounds(cx - 60, y, 120, 20).build())
    }

    /** Собрать единый список рядов: сначала пути, потом клипы (каждая группа — только если не пуста). */
    private fun buildRows() {
        // Header rows carry a translation key as their label and an empty action; a group and its
        // header appear only when that group has entries.
        val list = ArrayList<Row>()
        if (routeNames.isNotEmpty()) {
            list.add(Row("screen.dispersion.holo.paths", header = true))
            for (name in routeNames) list.add(Row(name, "path:$name"))
        }
        if (names.isNotEmpty()) {
            list.add(Row("screen.dispersion.holo.clips", header = true))
            for (name in names) list.add(Row(name, "anim:$name"))
        }
        // The list is replaced whole, so repeated builds never stack rows.
        rows = list
    }

    private fun initAnims() {
        // Rows are rebuilt on every init, so page turns and resizes page over the same list.
        buildRows()
        val cx = width / 2
        // Rows per page are (height - 80) / 22, clamped to 1..8: height 240 gives 7, height 500
        // gives 19 capped to 8, and height 60 gives 1.
        val perScreen = rowsPerScreen()
        var y = 40
        // With no routes and no clips, a single inactive placeholder stands in for the list.
        if (rows.isEmpty()) {
            addRenderableWidget(Button.builder(Component.literal("— пусто —")) { }
                .bounds(cx - 100, y, 200, 20).build()).active = false
            y += 22
        } else {
            // Pages start at 1, so with 7 rows per page, page 2 drops 7 rows and shows indices
            // 7..13; headers count as rows, so a header can fall last on a page.
            val slice = rows.drop((page - 1) * perScreen).take(perScreen)
            for (r in slice) {
                if (r.header) {
                    // Заголовок группы — неактивная кнопка.
                    addRenderableWidget(Button.builder(Component.translatable(r.label)) { }
                        .bounds(cx - 100, y, 200, 20).build()).active = false
                } else {
                    // Names are shown literally, not translated, and a click sends "path:<name>"
                    // or "anim:<name>" while the dialog stays open.
                    addRenderableWidget(Button.builder(Component.literal(r.label)) {
                        MorpgNetworking.toServer(HoloDialogActionPayload(entityId, r.action))
                    }.bounds(cx - 100, y, 200, 20).build())
                }
                y += 22
            }
        }
        // Навигация: пагинация + Назад
        val navY = y + 8
        // The back arrow appears only after the first page.
        if (page > 1) {
            addRenderableWidget(Button.builder(Component.literal("◀")) {
                page--; rebuildWidgets()
            }.bounds(cx - 100, navY, 40, 20).build())
        }
        // The forward arrow shows while rows remain past this page: with 10 rows and 7 per page,
        // page 1 shows it (7 < 10) and page 2 hides it (14 >= 10).
        if (page * perScreen < rows.size) {
            addRenderableWidget(Button.builder(Component.literal("▶")) {
                page++; rebuildWidgets()
            }.bounds(cx + 60, navY, 40, 20).build())
        }
        // Back here returns to the main page rather than the parent screen.
        addRenderableWidget(Button.builder(Component.translatable("gui.back")) {
            page = 0; rebuildWidgets()
        }.bounds(cx - 60, navY, 120, 20).build())
    }

    override fun render(gg: GuiGraphics, mouseX: Int, mouseY: Int, partial: Float) {
        renderBackground(gg)
        val heading = if (page == 0) title else Component.translatable("screen.dispersion.holo.talk")
        gg.drawCenteredString(font, heading, width / 2, 20, 0xFFE0D0B0.toInt())
        // Widgets are drawn after the heading, so they render on top of it.
        super.render(gg, mouseX, mouseY, partial)
    }

    override fun onClose() {
        minecraft?.setScreen(parent)
    }

    companion object {
        /**
         * MAX_PAGE_SIZE caps the rows per page, and ROW_H must match the 22px step used when
         * placing rows.
         */
        private const val MAX_PAGE_SIZE = 8
        private const val ROW_H = 22
    }
}
