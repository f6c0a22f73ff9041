// Stand-in for the host (Minecraft 1.20.1): where a level gets its chunks from.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.BlockGetter;

public abstract class ChunkSource implements AutoCloseable {
    public LevelChunk getChunk(int chunkX, int chunkZ, boolean load) {
        return null;
    }

    public LevelChunk getChunkNow(int chunkX, int chunkZ) {
        return getChunk(chunkX, chunkZ, false);
    }

    public boolean hasChunk(int chunkX, int chunkZ) {
        return true;
    }

    public BlockGetter getLevel() {
        return null;
    }

    public int getLoadedChunksCount() {
        return 0;
    }

    public String gatherStats() {
        return "";
    }

    @Override
    public void close() {
    }
}
