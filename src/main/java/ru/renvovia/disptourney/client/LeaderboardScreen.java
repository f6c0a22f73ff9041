/*
 * Shows the leaderboard rows received in an OpenBoardPacket as a scrollable panel centred on the
 * screen. Each frame the render override lays out a fixed 420×248 panel, clamps the scroll offset,
 * and draws only the rows that fall inside the list window, then a scrollbar and a hint line.
 * drawRow paints one row and, when the row is hovered, keeps its member tooltip for render to draw
 * last. The wheel handler only
 * moves the offset, and the next render clamps it.
 */
package ru.renvovia.disptourney.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

import ru.renvovia.disptourney.network.OpenBoardPacket;

/** Клиентский экран таблицы лидеров: места, команды и очки. */
public final class LeaderboardScreen extends Screen {
    private static final int PANEL_W = 420;
    private static final int PANEL_H = 248;
    private static final int ROW_H = 18;
    /**
     * Together with LIST_BOTTOM this leaves a list window 248 - 62 - 28 = 158 px tall, which fits
     * eight full rows.
     */
    private static final int LIST_TOP = 62;
    private static final int LIST_BOTTOM = 28;
    private final List<OpenBoardPacket.Row> rows;
    /**
     * A pixel offset into the row list, not a row index. The wheel handler writes it without
     * checks, so it can be out of range until the next render.
     */
    private double scroll;
    private List<Component> hoverLines;

    public LeaderboardScreen(List<OpenBoardPacket.Row> rows) {
        super(Component.m_237115_("screen.disptourney.board.title"));
        this.rows = rows;
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public void m_88315_(GuiGraphics gg, int mouseX, int mouseY, float partialTick) {
        // Centres the panel: on a screen 854 wide, x0 = (854 - 420) / 2 = 217. Any screen narrower
        // than 420 gives a negative x0.
        int x0 = (f_96543_ - PANEL_W) / 2;
        int y0 = (f_96544_ - PANEL_H) / 2;
        int x1 = x0 + PANEL_W;
        int y1 = y0 + PANEL_H;

        gg.m_280509_(0, 0, f_96543_, f_96544_, 0xB00B0907);
        TourneyTheme.shell(gg, x0, y0, x1, y1);
        gg.m_280509_(x0 + 1, y0 + 1, x1 - 1, y0 + 36, 0xF01C1810);
        gg.m_280653_(f_96547_, Component.m_237115_("screen.disptourney.board.kicker"),
                f_96543_ / 2, y0 + 8, TourneyTheme.GOLD);
        gg.m_280653_(f_96547_, this.f_96539_, f_96543_ / 2, y0 + 20, TourneyTheme.GOLD_SOFT);

        int hx = x0 + 16;
        int hy = y0 + 44;
        gg.m_280614_(f_96547_, Component.m_237115_("screen.disptourney.board.col.rank"), hx, hy, TourneyTheme.MUTED, false);
        gg.m_280614_(f_96547_, Component.m_237115_("screen.disptourney.board.col.team"), hx + 36, hy, TourneyTheme.MUTED, false);
        gg.m_280614_(f_96547_, Component.m_237115_("screen.disptourney.board.col.score"), x1 - 72, hy, TourneyTheme.MUTED, false);
        gg.m_280509_(x0 + 12, y0 + LIST_TOP - 6, x1 - 12, y0 + LIST_TOP - 5, 0x55C9A44A);

        int listY = y0 + LIST_TOP;
        int listH = PANEL_H - LIST_TOP - LIST_BOTTOM;
        // With 20 rows the content is 360 px, so maxScroll = 360 - 158 = 202. With eight rows or
        // fewer it is 0 and nothing scrolls. The clamp that follows brings back any offset the
        // wheel pushed out of range.
        int maxScroll = Math.max(0, rows.size() * ROW_H - listH);
        scroll = Mth.m_14008_(scroll, 0, maxScroll);

        // Rows partly scrolled past either edge are cut to this rectangle. The matching call after
        // the loop ends the clipping, so the scrollbar and hint stay unclipped.
        hoverLines = null;
        gg.m_280588_(x0 + 8, listY, x1 - 8, listY + listH);
        if (rows.isEmpty()) {
            gg.m_280653_(f_96547_, Component.m_237115_("screen.disptourney.board.empty"),
                    f_96543_ / 2, listY + listH / 2 - 4, TourneyTheme.MUTED);
        } else {
            // At scroll 40, start = 2 and row 2 is drawn at listY + 36 - 40, four pixels above the
            // window and clipped. The end bound adds 8 rows plus two to cover partial rows at the
            // top and bottom.
            int start = (int) (scroll / ROW_H);
            int end = Math.min(rows.size(), start + listH / ROW_H + 2);
            for (int i = start; i < end; i++) {
                int y = listY + i * ROW_H - (int) scroll;
                drawRow(gg, rows.get(i), x0, x1, y, i, mouseX, mouseY);
            }
        }
        gg.m_280618_();

        if (maxScroll > 0) {
            // The thumb is sized by the visible share and floored at 16. With 20 rows it is 158 *
            // 158 / 360 = 69 px, and at scroll 101 of 202 it starts (158 - 69) * 0.5 = 44 px down
            // the track.
            int barH = Math.max(16, listH * listH / (rows.size() * ROW_H));
            int barY = listY + (int) ((listH - barH) * (scroll / maxScroll));
            gg.m_280509_(x1 - 10, listY, x1 - 7, listY + listH, 0x33000000);
            gg.m_280509_(x1 - 10, barY, x1 - 7, barY + barH, TourneyTheme.GOLD);
        }

        gg.m_280653_(f_96547_, Component.m_237115_("screen.disptourney.board.hint"),
                f_96543_ / 2, y1 - 16, TourneyTheme.MUTED);
        super.m_88315_(gg, mouseX, mouseY, partialTick);
        if (hoverLines != null) {
            gg.m_280677_(f_96547_, hoverLines, Optional.empty(), mouseX, mouseY);
        }
    }

    /**
     * Each band ends at ry1 = y + 17 while rows are 18 apart, so neighbouring rows keep a
     * one-pixel gap. The stripe shade alternates by list index, so stripes stay with their rows as
     * they scroll.
     */
    private void drawRow(GuiGraphics gg, OpenBoardPacket.Row row, int x0, int x1, int y, int index, int mouseX, int mouseY) {
        int ry0 = y;
        int ry1 = y + ROW_H - 1;
        // Подсветка и состав команды показываются только при зажатом Shift
        boolean hover = Screen.m_96639_()
                && mouseX >= x0 + 12 && mouseX <= x1 - 14 && mouseY >= ry0 && mouseY <= ry1;
        gg.m_280509_(x0 + 12, ry0, x1 - 14, ry1,
                hover ? 0xFF23201A : (index & 1) == 0 ? 0xB0161410 : 0xB012100E);

        // Rank 3 or lower gets a two-pixel stripe at the left edge, in the colour that rankColor
        // gives it.
        if (row.rank() <= 3) {
            int c = TourneyTheme.rankColor(row.rank());
            gg.m_280509_(x0 + 12, ry0, x0 + 14, ry1, c);
        }
        gg.m_280056_(f_96547_, String.valueOf(row.rank()), x0 + 22, y + 5,
                TourneyTheme.rankColor(row.rank()), false);

        int nameColor = TourneyTheme.INK;
        gg.m_280056_(f_96547_, row.name(), x0 + 52, y + 5, nameColor, false);
        gg.m_280056_(f_96547_, String.valueOf(row.points()), x1 - 64, y + 5, TourneyTheme.GOLD_SOFT, false);

        // Each member name is coloured by its online flag. The tooltip is drawn at the cursor after
        // everything else.
        if (hover && !row.members().isEmpty()) {
            List<Component> lines = new ArrayList<>();
            for (OpenBoardPacket.Member m : row.members()) {
                lines.add(Component.m_237113_(m.name())
                        .m_130938_(s -> s.m_178520_(m.online() ? TourneyTheme.ONLINE : 0xFFB05252)));
            }
            hoverLines = lines;
        }
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // With delta 1 the view moves up one 18 px row, because a positive delta lowers scroll. It
        // always returns true.
        scroll -= delta * ROW_H;
        return true;
    }

}
