// Stand-in for the host (Minecraft 1.20.1): a cave carver type; subclasses carve chunks (nothing calls it here).
package net.minecraft.world.level.levelgen.carver;

import com.mojang.serialization.Codec;
import java.util.function.Function;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.CarvingMask;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.Aquifer;

public abstract class WorldCarver<C extends CarverConfiguration> {
    private final Codec<C> configuredCodec;

    public WorldCarver(Codec<C> codec) {
        this.configuredCodec = codec;
    }

    public Codec<C> configuredCodec() {
        return configuredCodec;
    }

    public int getRange() {
        return 4;
    }

    /** Carves the chunk; true when anything was carved. */
    public boolean carve(CarvingContext context, C config, ChunkAccess chunk, Function<BlockPos, Holder<Biome>> biomeAccessor,
                         RandomSource random, Aquifer aquifer, ChunkPos chunkPos, CarvingMask carvingMask) {
        return false;
    }

    /** Whether a carving starts in this chunk. */
    public boolean isStartChunk(C config, RandomSource random) {
        return false;
    }
}
