// Stand-in for the host (Minecraft 1.20.1): CollisionContext, who a collision shape is asked for (nothing is simulated).
package net.minecraft.world.phys.shapes;

public interface CollisionContext {
    static CollisionContext empty() {
        return Empty.INSTANCE;
    }

    default boolean isDescending() {
        return false;
    }

    default boolean isAbove(VoxelShape shape, net.minecraft.core.BlockPos pos, boolean defaultValue) {
        return defaultValue;
    }

    /** The context of no particular entity. */
    final class Empty implements CollisionContext {
        static final Empty INSTANCE = new Empty();

        private Empty() {
        }
    }
}
