// Stand-in for the host (Minecraft 1.20.1): the server level's chunk source (chunks are views on the level's blocks).
package net.minecraft.server.level;

import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.biome.FixedBiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerChunkCache extends ChunkSource {
    private final ServerLevel level;
    private ChunkGenerator generator;

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
        this.generator = new ChunkGenerator(new FixedBiomeSource(Biomes.holder(Biomes.PLAINS))) {
        };
    }

    /**
     * Ignores load and reads the level, unlike the game's cache, which gives null for an unloaded
     * chunk when load is false.
     */
    @Override
    public LevelChunk getChunk(int chunkX, int chunkZ, boolean load) {
        return level.getChunk(chunkX, chunkZ);
    }

    @Override
    public ServerLevel getLevel() {
        return level;
    }

    public ChunkGenerator getGenerator() {
        return generator;
    }

    public ChunkGenerator m_8481_() {
        return getGenerator();
    }

    public void setGenerator(ChunkGenerator generator) {
        this.generator = generator;
    }

    public DimensionDataStorage getDataStorage() {
        return level.getDataStorage();
    }

    public DimensionDataStorage m_8895_() {
        return getDataStorage();
    }

    public void save(boolean flush) {
        level.saveLevelData();
    }
}
