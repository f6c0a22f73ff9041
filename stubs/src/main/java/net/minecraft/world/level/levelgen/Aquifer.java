// Stand-in for the host (Minecraft 1.20.1): decides which fluid fills a carved block (never any here).
package net.minecraft.world.level.levelgen;

public interface Aquifer {
    default boolean shouldScheduleFluidUpdate() {
        return false;
    }
}
