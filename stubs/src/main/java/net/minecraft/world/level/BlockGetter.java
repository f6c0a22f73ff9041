// Stand-in for the host (Minecraft 1.20.1): read access to blocks, block entities and fluids.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public interface BlockGetter extends LevelHeightAccessor {
    /**
     * Every position reads as air in this stub; in Minecraft this method is abstract.
     */
    default BlockState getBlockState(BlockPos pos) {
        return Blocks.AIR.defaultBlockState();
    }

    default BlockState m_8055_(BlockPos pos) {
        return getBlockState(pos);
    }

    default BlockEntity getBlockEntity(BlockPos pos) {
        return null;
    }

    default BlockEntity m_7702_(BlockPos pos) {
        return getBlockEntity(pos);
    }

    default FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    default FluidState m_6425_(BlockPos pos) {
        return getFluidState(pos);
    }

    default int getLightEmission(BlockPos pos) {
        return 0;
    }

    default int getMaxLightLevel() {
        return 15;
    }

    /**
     * Walks the segment from the context's start to its end in small steps and stops at the first
     * block that is not air; a miss is reported at the end point.
     */
    default BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        double dx = to.x - from.x, dy = to.y - from.y, dz = to.z - from.z;
        double length = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // Unlike Minecraft, which traces block and fluid shapes exactly, this samples points 0.05
        // apart and treats hit blocks as full cubes. It reports the sample point and a face taken
        // from the ray's direction.
        int steps = Math.max(1, (int) Math.ceil(length / 0.05));
        BlockPos last = null;
        for (int i = 0; i <= steps; i++) {
            double t = (double) i / steps;
            Vec3 point = new Vec3(from.x + dx * t, from.y + dy * t, from.z + dz * t);
            BlockPos pos = BlockPos.containing(point.x, point.y, point.z);
            if (pos.equals(last)) continue;
            last = pos;
            if (context.hits(this, pos)) {
                Direction face = Direction.getNearest(-dx, -dy, -dz);
                return new BlockHitResult(point, face, pos, false);
            }
        }
        Direction face = Direction.getNearest(dx, dy, dz);
        return BlockHitResult.miss(to, face, BlockPos.containing(to.x, to.y, to.z));
    }

    default BlockHitResult m_45547_(ClipContext context) {
        return clip(context);
    }
}
