/*
 * Shows the server's adaptive mob profiles as a paged list on the left and sends actions for the
 * selected mob from buttons on the right, while rendering whatever reply text the shared
 * ClientAdaptiveState holds. Selection, page, explore level and output text all live in that state
 * object, not in the screen, so they survive the screen being rebuilt. Every button only sends an
 * AdaptiveActionPayload carrying the selected id, an action code and an amount. Changing page
 * rebuilds the whole screen, because init fixes which list buttons exist.
 */
package ru.renvovia.mmorpg.client.screens

import net.minecraft.client.gui.GuiGraphics
import net.minecraft.client.gui.screens.Screen
import net.minecraft.network.chat.Component
import ru.renvovia.mmorpg.client.data.ClientAdaptiveState
import ru.renvovia.mmorpg.client.ui.ClientTheme
import ru.renvovia.mmorpg.core.network.AdaptiveActionPayload
import ru.renvovia.mmorpg.core.network.MorpgNetworking

/**
 * Экран «Адаптив мобов» — управление адаптивными мобами. Левая колонка —
 * постранично все мобы со счётчиком очков, справа — действия и информация о
 * выбранном мобе. Действия отправляются на сервер ([AdaptiveActionPayload]);
 * экран отображает состояние [ClientAdaptiveState].
 */
class AdaptiveScreen(parent: Screen?) : MorpgScreenBase(parent, Component.literal("Адаптив мобов")) {
    private val st = ClientAdaptiveState

    /**
     * Exposes the screen this one returns to on close.
     */
    val previous: Screen? get() = parent

    /**
     * Panel is at most 436 wide and keeps a 4 px margin on narrow windows: width 300 gives 292, so
     * left is 4.
     */
    private val panelW get() = minOf(width - 8, 436)
    private val panelH get() = minOf(height - 8, 232)
    private val left get() = (width - panelW) / 2
    private val top get() = (height - panelH) / 2

    // Левая колонка списка мобов.
    private val listX get() = left + 8
    private val listY get() = top + 26
    private val listW = 138

    // Правая колонка действий и вывода.
    private val rightX get() = left + 156
    private val rightW get() = panelW - 164
    private val textY get() = top + 136

    override fun init() {
        // Выбор по умолчанию — первый моб списка.
        if (st.entries.isNotEmpty() && st.selected.isEmpty()) st.selected = st.entries[0].id
        // With 17 entries, (17 - 1) / 8 = 2, so pages 0..2; an empty list still gets page 0.
        val maxPage = if (st.entries.isEmpty()) 0 else (st.entries.size - 1) / PER_PAGE
        // Clamps a stale page from a previous visit, for example after the list shrank.
        st.page = st.page.coerceIn(0, maxPage)

        // Элементы списка за пределами выбранной страницы не отображаются.
        val pageItems = st.entries.drop(st.page * PER_PAGE).take(PER_PAGE)
        for ((i, e) in pageItems.withIndex()) {
            // The part after the first colon plus the points, e.g. "minecraft:zombie" with 12
            // points shows "zombie  12"; an id without a colon is shown whole.
            val label = Component.literal(e.id.substringAfter(':') + "  ${e.points}")
            // Only the row whose id equals the current selection is drawn active; clicking also
            // sends action 0, the same code as the "Статистика" button.
            addRenderableWidget(MorpgUiButton(listX, listY + i * ROW_H, listW, 16, label, st.selected == e.id) {
                st.selected = e.id
                send(e.id, 0, 0f)
            })
        }
        val pageY = top + panelH - 24
        // maxPage is captured when init runs, and reopen() rebuilds the buttons for the new page.
        addRenderableWidget(MorpgUiButton(listX, pageY, 28, 16, Component.literal("<")) {
            if (st.page > 0) { st.page -= 1; reopen() }
        })
        addRenderableWidget(MorpgUiButton(listX + 32, pageY, 28, 16, Component.literal(">")) {
            if (st.page < maxPage) { st.page += 1; reopen() }
        })
        addRenderableWidget(MorpgUiButton(listX + 64, pageY, listW - 64, 16, Component.literal("обновить")) {
            // Sends code 5, the same code as "Список в чат".
            send(st.selected, 5, 0f)
        })

        // Two columns with a 6 px gap between them.
        val btnW = (rightW - 6) / 2
        // Просмотр.
        addRenderableWidget(MorpgUiButton(rightX, top + 26, btnW, 18, Component.literal("Статистика"), true) {
            // Every lambda reads st.selected when clicked, not when init ran.
            send(st.selected, 0, 0f)
        })
        addRenderableWidget(MorpgUiButton(rightX + btnW + 6, top + 26, btnW, 18, Component.literal("Веса ИИ")) {
            send(st.selected, 1, 0f)
        })
        // Очки.
        addRenderableWidget(MorpgUiButton(rightX, top + 48, btnW, 18, Component.literal("+10 очков")) {
            send(st.selected, 3, 10f)
        })
        addRenderableWidget(MorpgUiButton(rightX + btnW + 6, top + 48, btnW, 18, Component.literal("+50 очков")) {
            send(st.selected, 3, 50f)
        })
        // Опасное / вывод.
        addRenderableWidget(MorpgUiButton(rightX, top + 70, btnW, 18, Component.literal("Сбросить профиль")) {
            send(st.selected, 2, 0f)
        })
        addRenderableWidget(MorpgUiButton(rightX + btnW + 6, top + 70, btnW, 18, Component.literal("Список в чат")) {
            send(st.selected, 5, 0f)
        })
        // Уровень explore ИИ.
        val exploreValues = floatArrayOf(0.0f, 0.08f, 0.30f, 1.00f)
        // Four buttons share three 6 px gaps, hence the 18 subtracted.
        val exBtnW = (rightW - 18) / 4
        exploreValues.forEachIndexed { i, v ->
            val active = kotlin.math.abs(st.explore - v) < 0.001f
            addRenderableWidget(MorpgUiButton(rightX + i * (exBtnW + 6), top + 106, exBtnW, 16, Component.literal(exploreLabel(v)), active) {
                send(st.selected, 4, v)
            })
        }
    }

    /**
     * Thresholds sit between the four preset values, so 0, 0.08, 0.30 and 1.0 each land in their
     * own branch.
     */
    private fun exploreLabel(v: Float): String = when {
        v == 0f -> "explore 0"
        v < 0.1f -> "0.08 (норма)"
        v < 0.5f -> "0.30"
        else -> "1.0 (рандом)"
    }

    /** Отправляет действие над мобом на сервер. */
    private fun send(mob: String, action: Int, amount: Float) {
        MorpgNetworking.toServer(AdaptiveActionPayload(mob, action, amount))
    }

    /**
     * Builds a new screen with the same parent; state carries over through ClientAdaptiveState.
     */
    private fun reopen() { minecraft?.setScreen(AdaptiveScreen(parent)) }

    /**
     * Panel and labels are drawn first, then super.render puts the widgets on top, then the
     * clipped output text goes last.
     */
    override fun render(gg: GuiGraphics, mx: Int, my: Int, pt: Float) {
        renderBackground(gg)
        drawPanel(gg, left, top, left + panelW, top + panelH)
        drawHeader(gg, title, left, top + 6, left + panelW)

        // Заголовки колонок.
        gg.drawString(font, "мобы (сервер)", listX, top + 15, ClientTheme.accent)
        gg.drawString(font, "действия", rightX, top + 15, ClientTheme.accent)
        gg.drawString(font, "explore = ${"%.2f".format(st.explore)}  (доля случайных сборок)", rightX, top + 94, ClientTheme.title)

        if (st.entries.isEmpty()) {
            gg.drawString(font, "профилей нет — убей мобов", listX, listY + 4, 0xFF8A8A8A.toInt())
        }
        super.render(gg, mx, my, pt)
        // Область вывода с переносом строк (статистика/список/веса).
        enableScissor(rightX, textY, left + panelW - 6, top + panelH - 6)
        // Wraps to rightW with 9 px per line.
        drawWrappedText(gg, st.text, rightX, textY, rightW, 9, -3615544)
        disableScissor()
    }

    /**
     * Returns to the parent screen instead of closing all screens.
     */
    override fun onClose() { minecraft?.setScreen(parent) }

    private companion object {
        /**
         * Eight rows of 18 px span 144 px below listY.
         */
        const val PER_PAGE = 8
        const val ROW_H = 18
    }
}
