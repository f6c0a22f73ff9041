// Stand-in for the host (Minecraft 1.20.1): net.minecraft.client.renderer.FogRenderer, fog set-up (computes nothing).
package net.minecraft.client.renderer;

public class FogRenderer {
    private FogRenderer() {
    }

    /** What the fog is being set up for. */
    public enum FogMode {
        FOG_SKY,
        FOG_TERRAIN
    }
}
