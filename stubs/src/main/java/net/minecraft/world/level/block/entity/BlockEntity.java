// Stand-in for the host (Minecraft 1.20.1 / Forge 47): data attached to one block position, saved to NBT.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntity {
    private final BlockEntityType<?> type;
    protected Level level;
    protected final BlockPos worldPosition;
    protected boolean remove;
    private BlockState blockState;
    private CompoundTag persistentData;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.type = type;
        this.worldPosition = pos.immutable();
        this.blockState = state;
    }

    /** Reads the entity's data; the SRG spelling holds the body (mods override it). */
    public void load(CompoundTag tag) {
        m_142466_(tag);
    }

    public void m_142466_(CompoundTag tag) {
        if (tag.contains("ForgeData", 10)) this.persistentData = tag.getCompound("ForgeData");
    }

    /** Writes the entity's data; the SRG spelling holds the body (mods override it). */
    protected void saveAdditional(CompoundTag tag) {
        m_183515_(tag);
    }

    public void m_183515_(CompoundTag tag) {
        if (persistentData != null) tag.put("ForgeData", persistentData.copy());
    }

    public final CompoundTag saveWithoutMetadata() {
        CompoundTag tag = new CompoundTag();
        m_183515_(tag);
        return tag;
    }

    public final CompoundTag m_187482_() {
        return saveWithoutMetadata();
    }

    public final CompoundTag saveWithId() {
        CompoundTag tag = saveWithoutMetadata();
        saveId(tag);
        return tag;
    }

    public final CompoundTag m_187480_() {
        return saveWithId();
    }

    public final CompoundTag saveWithFullMetadata() {
        CompoundTag tag = saveWithoutMetadata();
        saveMetadata(tag);
        return tag;
    }

    public final CompoundTag m_187481_() {
        return saveWithFullMetadata();
    }

    private void saveId(CompoundTag tag) {
        ResourceLocation key = BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(type);
        if (key == null) throw new RuntimeException(getClass() + " is missing a mapping! This is a bug!");
        tag.putString("id", key.toString());
    }

    private void saveMetadata(CompoundTag tag) {
        saveId(tag);
        tag.putInt("x", worldPosition.getX());
        tag.putInt("y", worldPosition.getY());
        tag.putInt("z", worldPosition.getZ());
    }

    /** Creates the block entity named by the tag's "id" and loads the tag into it; null if unknown. */
    public static BlockEntity loadStatic(BlockPos pos, BlockState state, CompoundTag tag) {
        BlockEntityType<?> type = BuiltInRegistries.BLOCK_ENTITY_TYPE.get(ResourceLocation.tryParse(tag.getString("id")));
        if (type == null) return null;
        BlockEntity blockEntity = type.create(pos, state);
        if (blockEntity != null) blockEntity.load(tag);
        return blockEntity;
    }

    public static BlockEntity m_155241_(BlockPos pos, BlockState state, CompoundTag tag) {
        return loadStatic(pos, state, tag);
    }

    public Level getLevel() {
        return level;
    }

    public Level m_58898_() {
        return getLevel();
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public void m_142339_(Level level) {
        setLevel(level);
    }

    public boolean hasLevel() {
        return level != null;
    }

    /** Marks the data as changed (the stand-in keeps no dirty flags, so nothing else happens). */
    public void setChanged() {
    }

    public void m_6596_() {
        setChanged();
    }

    public BlockPos getBlockPos() {
        return worldPosition;
    }

    public BlockPos m_58899_() {
        return getBlockPos();
    }

    public BlockState getBlockState() {
        return blockState;
    }

    public BlockState m_58900_() {
        return getBlockState();
    }

    public void setBlockState(BlockState state) {
        this.blockState = state;
    }

    public void m_155250_(BlockState state) {
        setBlockState(state);
    }

    public BlockEntityType<?> getType() {
        return type;
    }

    public BlockEntityType<?> m_58903_() {
        return getType();
    }

    public boolean isRemoved() {
        return remove;
    }

    public void setRemoved() {
        this.remove = true;
    }

    public void m_7651_() {
        setRemoved();
    }

    public void clearRemoved() {
        this.remove = false;
    }

    /** Forge: free-form data saved with the block entity under "ForgeData". */
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    /** Forge: called when the block entity is added to a level. */
    public void onLoad() {
    }

    public CompoundTag getUpdateTag() {
        return new CompoundTag();
    }
}
