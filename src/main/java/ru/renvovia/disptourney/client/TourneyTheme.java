/*
 * Stateless drawing helpers shared by the tournament screens. shell frames a panel with a
 * translucent glow, border lines and gold corner pieces. rankColor maps a rank to its prize
 * colour. drawFreezeBanner draws the centred frozen notice used by the HUD. Every helper only
 * paints rectangles and centred text through the GuiGraphics it is given.
 */
package ru.renvovia.disptourney.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * Общий визуальный стиль турнира: тёмная панель, золотые акценты
 * и цвета призовых мест. Все константы в формате ARGB.
 */
public final class TourneyTheme {
    public static final int GOLD = 0xFFC9A44A;
    public static final int GOLD_SOFT = 0xFFE8C978;
    public static final int TEAL = 0xFF6ECFC8;
    public static final int INK = 0xFFEFE6D6;
    public static final int MUTED = 0xFFA39684;
    public static final int PANEL = 0xE412100C;
    /**
     * HEADER, ROW_A and ROW_B hold the same values that LeaderboardScreen writes as literals, so
     * editing them here does not restyle that screen.
     */
    public static final int HEADER = 0xF01C1810;
    public static final int ROW_A = 0xB0161410;
    public static final int ROW_B = 0xB012100E;
    public static final int SILVER = 0xFFC8D0D8;
    public static final int BRONZE = 0xFFC4844A;
    public static final int ONLINE = 0xFF7DB88A;

    private TourneyTheme() {
    }

    /**
     * Layers are painted back to front: two halos 3 px and 1 px outside the rectangle, then the
     * panel fill, a gold top line, darker bottom and side lines, and finally the corners so they
     * sit over the border.
     */
    public static void shell(GuiGraphics gg, int x0, int y0, int x1, int y1) {
        gg.m_280509_(x0 - 3, y0 - 3, x1 + 3, y1 + 3, 0x2AC9A44A);
        gg.m_280509_(x0 - 1, y0 - 1, x1 + 1, y1 + 1, 0x66C9A44A);
        gg.m_280509_(x0, y0, x1, y1, PANEL);
        gg.m_280509_(x0, y0, x1, y0 + 1, GOLD);
        gg.m_280509_(x0, y1 - 1, x1, y1, 0xFF7A6532);
        gg.m_280509_(x0, y0, x0 + 1, y1, 0xFF7A6532);
        gg.m_280509_(x1 - 1, y0, x1, y1, 0xFF7A6532);
        corner(gg, x0, y0, 8, 1, 1);
        corner(gg, x1 - 8, y0, 8, -1, 1);
        corner(gg, x0, y1 - 8, 8, 1, -1);
        corner(gg, x1 - 8, y1 - 8, 8, -1, -1);
    }

    /**
     * Paints two 2 px gold bars from (x, y), and the signs choose which edge each bar hugs. For
     * example, sx = sy = 1 with size 8 gives x..x+8 by y..y+2 and x..x+2 by y..y+8, an L shape.
     */
    private static void corner(GuiGraphics gg, int x, int y, int size, int sx, int sy) {
        gg.m_280509_(x, sy > 0 ? y : y + size - 2, x + size, sy > 0 ? y + 2 : y + size, GOLD);
        gg.m_280509_(sx > 0 ? x : x + size - 2, y, sx > 0 ? x + 2 : x + size, y + size, GOLD);
    }

    /**
     * Only 1, 2 and 3 have their own colours. Any other value, including 0 or a negative, falls
     * back to MUTED.
     */
    public static int rankColor(int rank) {
        return switch (rank) {
            case 1 -> GOLD_SOFT;
            case 2 -> SILVER;
            case 3 -> BRONZE;
            default -> MUTED;
        };
    }

    public static void drawFreezeBanner(GuiGraphics gg, Font font, int screenW) {
        // The width is capped at 360 and otherwise keeps 12 px clear on each side: at screenW 300,
        // w = 276 and x = 12. The title and subtitle are centred at screenW / 2.
        int w = Math.min(360, screenW - 24);
        int x = (screenW - w) / 2;
        int y = 10;
        gg.m_280509_(x, y, x + w, y + 38, PANEL);
        gg.m_280509_(x, y, x + w, y + 1, GOLD);
        gg.m_280509_(x, y + 37, x + w, y + 38, 0xFF7A6532);
        Component title = Component.m_237115_("hud.disptourney.frozen.title");
        Component sub = Component.m_237115_("hud.disptourney.frozen.sub");
        gg.m_280653_(font, title, screenW / 2, y + 7, GOLD_SOFT);
        gg.m_280653_(font, sub, screenW / 2, y + 20, MUTED);
    }
}
