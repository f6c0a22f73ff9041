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

    /**
     * Only ForgeData is read and saved; Forge's own class also loads and saves capability data
     * under ForgeCaps, which this stub never does.
     */
    public void m_142466_(CompoundTag tag) {
        if (tag.contains("ForgeData", 10)) this.persistentData = tag.getCompound("ForgeData");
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

    public Level getLevel() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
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

    public BlockEntityType<?> getType() {
        return type;
    }

    public boolean isRemoved() {
        return remove;
    }

    public void setRemoved() {
        this.remove = true;
    }

    /** Forge: free-form data saved with the block entity under "ForgeData". */
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

}
