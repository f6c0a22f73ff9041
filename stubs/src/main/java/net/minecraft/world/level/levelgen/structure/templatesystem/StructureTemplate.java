// Stand-in for the host (Minecraft 1.20.1): a saved block structure (size and blocks) that can be placed into a level.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class StructureTemplate {
    private final List<StructureBlockInfo> blocks = new ArrayList<>();
    private Vec3i size = Vec3i.ZERO;
    private String author = "?";

    public Vec3i getSize() {
        return size;
    }

    public Vec3i m_163801_() {
        return getSize();
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getAuthor() {
        return author;
    }

    public List<StructureBlockInfo> getBlocks() {
        return blocks;
    }

    /** The world position of a template-local position under the settings' rotation around its pivot. */
    public static BlockPos calculateRelativePosition(StructurePlaceSettings settings, BlockPos local) {
        return transform(local, settings.getRotation(), settings.getRotationPivot());
    }

    /**
     * Applies the rotation only; the game's transform also mirrors the local position first.
     */
    public static BlockPos transform(BlockPos local, Rotation rotation, BlockPos pivot) {
        int x = local.getX(), y = local.getY(), z = local.getZ();
        int px = pivot.getX(), pz = pivot.getZ();
        if (rotation == Rotation.COUNTERCLOCKWISE_90) return new BlockPos(px - pz + z, y, px + pz - x);
        if (rotation == Rotation.CLOCKWISE_90) return new BlockPos(px + pz - z, y, pz - px + x);
        if (rotation == Rotation.CLOCKWISE_180) return new BlockPos(px + px - x, y, pz + pz - z);
        return local;
    }

    /**
     * Sets every block of the template into the level at pos (states are not rotated) and loads a
     * block's saved nbt into its block entity; false when it is empty.
     */
    public boolean placeInWorld(ServerLevelAccessor level, BlockPos pos, BlockPos pivot, StructurePlaceSettings settings, RandomSource random, int flags) {
        // The pivot and random arguments go unused here, so no structure processors run, whereas
        // the game passes them to its processors.
        if (blocks.isEmpty()) return false;
        for (StructureBlockInfo info : blocks) {
            BlockPos world = calculateRelativePosition(settings, info.pos()).offset(pos);
            if (settings.getBoundingBox() != null && !settings.getBoundingBox().isInside(world)) continue;
            level.setBlock(world, info.state(), flags);
            BlockEntity be = info.nbt() == null ? null : level.getBlockEntity(world);
            if (be != null) be.load(info.nbt());
        }
        return true;
    }

    public boolean m_230328_(ServerLevelAccessor level, BlockPos pos, BlockPos pivot, StructurePlaceSettings settings, RandomSource random, int flags) {
        return placeInWorld(level, pos, pivot, settings, random, flags);
    }

    /** Reads the vanilla structure NBT (size, palette by block name, blocks); block properties are ignored. */
    public void load(CompoundTag tag) {
        blocks.clear();
        ListTag sizeTag = tag.getList("size", 3);
        size = sizeTag.size() >= 3 ? new Vec3i(sizeTag.getInt(0), sizeTag.getInt(1), sizeTag.getInt(2)) : Vec3i.ZERO;
        // Only the first of several palettes is kept, whereas the game keeps all of them and picks
        // one per placement; entities in the tag are not read either.
        ListTag palette = tag.contains("palette", 9) ? tag.getList("palette", 10)
            : tag.getList("palettes", 9).isEmpty() ? new ListTag() : tag.getList("palettes", 9).getList(0);
        List<BlockState> states = new ArrayList<>();
        for (int i = 0; i < palette.size(); i++) {
            CompoundTag entry = palette.getCompound(i);
            Block block = BuiltInRegistries.BLOCK.get(new ResourceLocation(entry.getString("Name")));
            states.add(block == null ? Blocks.AIR.defaultBlockState() : block.defaultBlockState());
        }
        ListTag blockList = tag.getList("blocks", 10);
        for (int i = 0; i < blockList.size(); i++) {
            CompoundTag b = blockList.getCompound(i);
            ListTag p = b.getList("pos", 3);
            int stateIndex = b.getInt("state");
            if (stateIndex < 0 || stateIndex >= states.size() || p.size() < 3) continue;
            CompoundTag nbt = b.contains("nbt", 10) ? b.getCompound("nbt") : null;
            blocks.add(new StructureBlockInfo(new BlockPos(p.getInt(0), p.getInt(1), p.getInt(2)), states.get(stateIndex), nbt));
        }
    }

    public record StructureBlockInfo(BlockPos pos, BlockState state, CompoundTag nbt) {
    }
}
