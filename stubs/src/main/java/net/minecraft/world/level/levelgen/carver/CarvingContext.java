// Stand-in for the host (Minecraft 1.20.1): the world-generation context handed to carvers (height range).
package net.minecraft.world.level.levelgen.carver;

import net.minecraft.world.level.LevelHeightAccessor;

public class CarvingContext {
    private final int minGenY;
    private final int genDepth;

    public CarvingContext(LevelHeightAccessor heightAccessor) {
        this.minGenY = heightAccessor.getMinBuildHeight();
        this.genDepth = heightAccessor.getHeight();
    }

    public int getGenDepth() {
        return genDepth;
    }
}
