// Stand-in for the host (Minecraft 1.20.1): net.minecraft.client.MouseHandler, the mouse position and grab state (no real mouse).
package net.minecraft.client;

public class MouseHandler {
    private boolean mouseGrabbed;
    private double xpos;
    private double ypos;

    public void grabMouse() {
        mouseGrabbed = true;
    }

    public void m_91601_() {
        grabMouse();
    }

    public void releaseMouse() {
        mouseGrabbed = false;
    }

    public void m_91602_() {
        releaseMouse();
    }

    public double xpos() {
        return xpos;
    }

    public double ypos() {
        return ypos;
    }

    /** Host hook: move the (imaginary) cursor, in window pixels. */
    public void setPosition(double x, double y) {
        this.xpos = x;
        this.ypos = y;
    }
}
