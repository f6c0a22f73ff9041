// Stand-in for the host (Minecraft 1.20.1): read access to a level (chunks, heights, sky, biomes, registries).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Defaults here report no chunk, every chunk present, column height at the build floor, a plains
 * biome, sea level 63, full brightness and no water. The game reads all of these from the chunks,
 * light and fluids of the real level.
 */
public interface LevelReader extends BlockAndTintGetter, CollisionGetter {
    default ChunkAccess getChunk(int chunkX, int chunkZ) {
        return null;
    }

    default ChunkAccess m_6325_(int chunkX, int chunkZ) {
        return getChunk(chunkX, chunkZ);
    }

    default ChunkAccess getChunk(BlockPos pos) {
        return getChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    default ChunkAccess m_46865_(BlockPos pos) {
        return getChunk(pos);
    }

    /**
     * Every chunk counts as loaded here, so Level.isLoaded depends on the build height alone.
     */
    default boolean hasChunk(int chunkX, int chunkZ) {
        return true;
    }

    default boolean m_7232_(int chunkX, int chunkZ) {
        return hasChunk(chunkX, chunkZ);
    }

    default boolean hasChunkAt(BlockPos pos) {
        return hasChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    default boolean m_46805_(BlockPos pos) {
        return hasChunkAt(pos);
    }

    default boolean hasChunkAt(int x, int z) {
        return hasChunk(x >> 4, z >> 4);
    }

    default boolean hasChunksAt(BlockPos from, BlockPos to) {
        return true;
    }

    /** Height of the column (one above its top block of the given kind), or the minimum build height. */
    default int getHeight(Heightmap.Types type, int x, int z) {
        return getMinBuildHeight();
    }

    default int m_6924_(Heightmap.Types type, int x, int z) {
        return getHeight(type, x, z);
    }

    default BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos) {
        return new BlockPos(pos.getX(), getHeight(type, pos.getX(), pos.getZ()), pos.getZ());
    }

    default BlockPos m_5452_(Heightmap.Types type, BlockPos pos) {
        return getHeightmapPos(type, pos);
    }

    default boolean isEmptyBlock(BlockPos pos) {
        return getBlockState(pos).isAir();
    }

    default boolean m_46859_(BlockPos pos) {
        return isEmptyBlock(pos);
    }

    default boolean isWaterAt(BlockPos pos) {
        return false;
    }

    default Holder<Biome> getBiome(BlockPos pos) {
        return Biome.plainsHolder();
    }

    default Holder<Biome> m_204166_(BlockPos pos) {
        return getBiome(pos);
    }

    default Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ) {
        return Biome.plainsHolder();
    }

    default boolean isClientSide() {
        return false;
    }

    default boolean m_5776_() {
        return isClientSide();
    }

    default int getSeaLevel() {
        return 63;
    }

    default int m_5736_() {
        return getSeaLevel();
    }

    default int getSkyDarken() {
        return 0;
    }

    default int getMaxLocalRawBrightness(BlockPos pos) {
        return 15;
    }

    default int m_46803_(BlockPos pos) {
        return getMaxLocalRawBrightness(pos);
    }

    default float getLightLevelDependentMagicValue(BlockPos pos) {
        return 1.0F;
    }

    default RegistryAccess registryAccess() {
        return RegistryAccess.HOST;
    }

    default RegistryAccess m_9598_() {
        return registryAccess();
    }
}
