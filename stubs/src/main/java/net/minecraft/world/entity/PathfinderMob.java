// Stand-in for the host (Minecraft 1.20.1): a mob that walks by pathfinding (here: kept requests only).
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;

public abstract class PathfinderMob extends Mob {
    private BlockPos restrictCenter = BlockPos.ZERO;
    private float restrictRadius = -1.0F;

    protected PathfinderMob(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }

    public float getWalkTargetValue(BlockPos pos) {
        return getWalkTargetValue(pos, level());
    }

    public float getWalkTargetValue(BlockPos pos, LevelReader level) {
        return 0.0F;
    }

    public boolean isWithinRestriction() {
        return isWithinRestriction(blockPosition());
    }

    public boolean isWithinRestriction(BlockPos pos) {
        // Nothing here sets a restriction, so this always gives true, unlike vanilla's restrictTo.
        if (restrictRadius == -1.0F) return true;
        return restrictCenter.distSqr(pos) < (double) (restrictRadius * restrictRadius);
    }

}
