// Stand-in for the host (Minecraft 1.20.1): com.mojang.blaze3d.platform.Window, the game window's sizes (no real window).
package com.mojang.blaze3d.platform;

public class Window {
    /** No window has it; GLFW is never initialised here, so its calls with it do nothing. */
    private final long handle = 1L;
    private int width;
    private int height;
    private double guiScale;

    /**
     * GUI scale 5 makes a 171x96 GUI, so the cursor, which stays at 0,0 (GLFW is never initialised),
     * is in reach of a radial menu's ring (28 to 120 GUI units from the centre).
     */
    public Window() {
        this(854, 480, 5.0);
    }

    public Window(int width, int height, double guiScale) {
        this.width = width;
        this.height = height;
        this.guiScale = guiScale;
    }

    /** The native handle. */
    public long getWindow() {
        return handle;
    }

    public long m_85439_() {
        return getWindow();
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int m_85442_() {
        return getHeight();
    }

    public int getScreenWidth() {
        return width;
    }

    public int m_85443_() {
        return getScreenWidth();
    }

    public int getScreenHeight() {
        return height;
    }

    public int m_85444_() {
        return getScreenHeight();
    }

    public int getGuiScaledWidth() {
        return (int) Math.ceil(width / guiScale);
    }

    public int m_85445_() {
        return getGuiScaledWidth();
    }

    public int getGuiScaledHeight() {
        return (int) Math.ceil(height / guiScale);
    }

    public int m_85446_() {
        return getGuiScaledHeight();
    }

    public double getGuiScale() {
        return guiScale;
    }

    public double m_85449_() {
        return getGuiScale();
    }

    /** Host hook: resize the (imaginary) framebuffer. */
    public void setSize(int width, int height) {
        this.width = Math.max(1, width);
        this.height = Math.max(1, height);
    }
}
