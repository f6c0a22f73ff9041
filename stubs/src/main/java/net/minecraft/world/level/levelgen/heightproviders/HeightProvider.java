// Stand-in for the host (Minecraft 1.20.1): a rule giving a y value for world generation.
package net.minecraft.world.level.levelgen.heightproviders;

import net.minecraft.util.RandomSource;

public abstract class HeightProvider {
    public int sample(RandomSource random, int minY, int maxY) {
        return minY;
    }
}
