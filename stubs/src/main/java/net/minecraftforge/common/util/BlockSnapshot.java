// Stand-in for the host (Forge 47): a block state at a position, captured before a change.
package net.minecraftforge.common.util;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;

public class BlockSnapshot {
    private final ResourceKey<Level> dim;
    private final LevelAccessor level;
    private final BlockPos pos;
    private final int flags;
    private final BlockState block;
    private final CompoundTag nbt;

    BlockSnapshot(ResourceKey<Level> dim, LevelAccessor level, BlockPos pos, BlockState state, CompoundTag nbt, int flags) {
        this.dim = dim;
        this.level = level;
        this.pos = pos.immutable();
        this.block = state;
        this.flags = flags;
        this.nbt = nbt;
    }

    public static BlockSnapshot create(ResourceKey<Level> dim, LevelAccessor level, BlockPos pos) {
        return create(dim, level, pos, 3);
    }

    public static BlockSnapshot create(ResourceKey<Level> dim, LevelAccessor level, BlockPos pos, int flag) {
        // The tag is always null here, so getTag returns null. Forge's snapshot also saves the
        // data of the block entity at the position, when there is one.
        return new BlockSnapshot(dim, level, pos, level.getBlockState(pos), null, flag);
    }

    /** The block as it is in the level now. */
    public BlockState getCurrentBlock() {
        return level.getBlockState(pos);
    }

    public LevelAccessor getLevel() {
        return level;
    }

    public ResourceKey<Level> getDimension() {
        return dim;
    }

    public BlockPos getPos() {
        return pos;
    }

    public int getFlag() {
        return flags;
    }

    /** The block captured when the snapshot was taken. */
    public BlockState getReplacedBlock() {
        return block;
    }

    public CompoundTag getTag() {
        return nbt;
    }
}
