// Stand-in for the host (Minecraft 1.20.1): where a level gets its chunks from.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.BlockGetter;

public abstract class ChunkSource implements AutoCloseable {
    public LevelChunk getChunk(int chunkX, int chunkZ, boolean load) {
        return null;
    }

    public boolean hasChunk(int chunkX, int chunkZ) {
        return true;
    }

    public BlockGetter getLevel() {
        return null;
    }

    @Override
    public void close() {
    }
}
