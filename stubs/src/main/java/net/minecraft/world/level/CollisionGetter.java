// Stand-in for the host (Minecraft 1.20.1): collision questions (a box is free when it holds no non-air block).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.phys.AABB;

public interface CollisionGetter extends BlockGetter {
    default WorldBorder getWorldBorder() {
        return new WorldBorder();
    }

    default WorldBorder m_6857_() {
        return getWorldBorder();
    }

    /** True when no block other than air overlaps the box (block shapes count as full cubes). */
    default boolean noCollision(Entity entity, AABB box) {
        // Only blocks are checked here, and the entity argument is ignored; Minecraft also tests
        // other entities' collision boxes and the world border.
        int x0 = Mth.floor(box.minX), x1 = Mth.floor(box.maxX - 1.0E-7);
        int y0 = Mth.floor(box.minY), y1 = Mth.floor(box.maxY - 1.0E-7);
        int z0 = Mth.floor(box.minZ), z1 = Mth.floor(box.maxZ - 1.0E-7);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = x0; x <= x1; x++) {
            for (int y = y0; y <= y1; y++) {
                for (int z = z0; z <= z1; z++) {
                    if (!getBlockState(pos.set(x, y, z)).isAir()) return false;
                }
            }
        }
        return true;
    }

    default boolean m_45756_(Entity entity, AABB box) {
        return noCollision(entity, box);
    }

    default boolean noCollision(Entity entity) {
        return noCollision(entity, entity.getBoundingBox());
    }

    default boolean m_45786_(Entity entity) {
        return noCollision(entity);
    }

    default boolean noCollision(AABB box) {
        return noCollision(null, box);
    }

    default boolean m_45772_(AABB box) {
        return noCollision(box);
    }

    /**
     * Always true here; Minecraft checks for colliding entities.
     */
    default boolean isUnobstructed(Entity entity) {
        return true;
    }
}
