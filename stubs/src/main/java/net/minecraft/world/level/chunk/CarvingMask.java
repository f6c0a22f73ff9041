// Stand-in for the host (Minecraft 1.20.1): which blocks of a chunk were already carved.
package net.minecraft.world.level.chunk;

import java.util.BitSet;

public class CarvingMask {
    private final int minY;
    private final BitSet mask;

    public CarvingMask(int height, int minY) {
        this.minY = minY;
        this.mask = new BitSet(256 * height);
    }

    private int index(int x, int y, int z) {
        return x & 15 | (z & 15) << 4 | y - minY << 8;
    }

    public void set(int x, int y, int z) {
        mask.set(index(x, y, z));
    }

    /**
     * Reads only the bit set; Minecraft also answers true wherever the mask given by
     * setAdditionalMask matches, which this stub lacks.
     */
    public boolean get(int x, int y, int z) {
        return mask.get(index(x, y, z));
    }

    public long[] toArray() {
        return mask.toLongArray();
    }
}
