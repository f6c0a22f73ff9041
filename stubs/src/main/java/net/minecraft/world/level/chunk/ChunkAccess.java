// Stand-in for the host (Minecraft 1.20.1): a chunk (16 x 16 columns) with its own block map, block entities and structure starts.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public abstract class ChunkAccess implements BlockGetter {
    protected final ChunkPos chunkPos;
    protected final LevelHeightAccessor levelHeightAccessor;
    protected final LevelChunkSection[] sections;
    /**
     * Holds non-air states in a map keyed by packed world position; Minecraft keeps them in the
     * sections' palettes, while the sections here hold nothing and read through this map.
     */
    private final Map<Long, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final Map<Structure, StructureStart> structureStarts = new LinkedHashMap<>();
    private boolean unsaved;

    protected ChunkAccess(ChunkPos chunkPos, LevelHeightAccessor heightAccessor) {
        this.chunkPos = chunkPos;
        this.levelHeightAccessor = heightAccessor;
        this.sections = new LevelChunkSection[heightAccessor.getSectionsCount()];
        for (int i = 0; i < sections.length; i++) {
            sections[i] = new LevelChunkSection(this, heightAccessor.getSectionYFromSectionIndex(i) << 4);
        }
    }

    public ChunkPos getPos() {
        return chunkPos;
    }

    public ChunkPos m_7697_() {
        return getPos();
    }

    @Override
    public int getMinBuildHeight() {
        return levelHeightAccessor.getMinBuildHeight();
    }

    @Override
    public int getHeight() {
        return levelHeightAccessor.getHeight();
    }

    public LevelChunkSection[] getSections() {
        return sections;
    }

    public LevelChunkSection[] m_7103_() {
        return getSections();
    }

    public LevelChunkSection getSection(int index) {
        return sections[index];
    }

    /** As in the host, x and z count within the chunk (their low four bits), so local and world coordinates reach the same block. */
    private long key(BlockPos pos) {
        return BlockPos.asLong(chunkPos.getMinBlockX() + (pos.getX() & 15), pos.getY(), chunkPos.getMinBlockZ() + (pos.getZ() & 15));
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState state = blocks.get(key(pos));
        return state != null ? state : Blocks.AIR.defaultBlockState();
    }

    /** Stores the state and returns the previous one. */
    public BlockState setBlockState(BlockPos pos, BlockState state, boolean isMoving) {
        BlockState old = getBlockState(pos);
        if (state.isAir()) blocks.remove(key(pos));
        else blocks.put(key(pos), state);
        unsaved = true;
        return old;
    }

    public BlockState m_6978_(BlockPos pos, BlockState state, boolean isMoving) {
        return setBlockState(pos, state, isMoving);
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        blockEntities.put(blockEntity.getBlockPos().immutable(), blockEntity);
    }

    public void m_142169_(BlockEntity blockEntity) {
        setBlockEntity(blockEntity);
    }

    public void removeBlockEntity(BlockPos pos) {
        blockEntities.remove(pos);
    }

    /**
     * Hands out the live map; Minecraft returns an unmodifiable view, so code that writes to it
     * works here but throws there.
     */
    public Map<Structure, StructureStart> getAllStarts() {
        return structureStarts;
    }

    public Map<Structure, StructureStart> m_6633_() {
        return getAllStarts();
    }

    public void setUnsaved(boolean unsaved) {
        this.unsaved = unsaved;
    }

    /**
     * Always FULL here; in Minecraft only a finished level chunk reports FULL, and a chunk still
     * being generated reports its own stage.
     */
    public ChunkStatus getStatus() {
        return ChunkStatus.FULL;
    }
}
