// Stand-in for the host (Minecraft 1.20.1): a 16-block-high slice of a chunk; reads and writes go to the chunk.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunkSection {
    public static final int SECTION_WIDTH = 16;
    public static final int SECTION_HEIGHT = 16;
    public static final int SECTION_SIZE = 4096;

    private final ChunkAccess chunk;
    private final int bottomBlockY;

    public LevelChunkSection(ChunkAccess chunk, int bottomBlockY) {
        this.chunk = chunk;
        this.bottomBlockY = bottomBlockY;
    }

    public int bottomBlockY() {
        return bottomBlockY;
    }

    private BlockPos at(int x, int y, int z) {
        return new BlockPos(chunk.getPos().getMinBlockX() + (x & 15), bottomBlockY + (y & 15), chunk.getPos().getMinBlockZ() + (z & 15));
    }

    /** The state at section-local coordinates (0..15 each). */
    public BlockState getBlockState(int x, int y, int z) {
        return chunk.getBlockState(at(x, y, z));
    }

    public BlockState m_62982_(int x, int y, int z) {
        return getBlockState(x, y, z);
    }

    public BlockState setBlockState(int x, int y, int z, BlockState state) {
        return chunk.setBlockState(at(x, y, z), state, false);
    }

    /**
     * Ignores useLocks; Minecraft's section takes its container lock when it is true.
     */
    public BlockState setBlockState(int x, int y, int z, BlockState state, boolean useLocks) {
        return setBlockState(x, y, z, state);
    }

}
