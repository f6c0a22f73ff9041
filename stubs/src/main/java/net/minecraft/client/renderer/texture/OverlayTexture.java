// Stand-in for the host (Minecraft 1.20.1): net.minecraft.client.renderer.texture.OverlayTexture, packing of the hurt/white overlay coordinates.
package net.minecraft.client.renderer.texture;

/**
 * Only the static packing is kept; the game's class also creates and holds the overlay texture
 * itself.
 */
public class OverlayTexture {
    public static final int NO_WHITE_U = 0;
    public static final int RED_OVERLAY_V = 3;
    public static final int WHITE_OVERLAY_V = 10;
    public static final int NO_OVERLAY = pack(NO_WHITE_U, WHITE_OVERLAY_V);
    public static final int f_118083_ = NO_OVERLAY;

    public static int u(float whiteOverlayProgress) {
        return (int) (whiteOverlayProgress * 15.0F);
    }

    public static int m_118088_(float whiteOverlayProgress) {
        return u(whiteOverlayProgress);
    }

    public static int v(boolean hurt) {
        return hurt ? RED_OVERLAY_V : WHITE_OVERLAY_V;
    }

    public static int m_118096_(boolean hurt) {
        return v(hurt);
    }

    public static int pack(int u, int v) {
        return u | v << 16;
    }

    public static int m_118093_(int u, int v) {
        return pack(u, v);
    }

    public static int pack(float u, boolean hurt) {
        return pack(u(u), v(hurt));
    }

}
