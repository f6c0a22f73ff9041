// Stand-in for the host (Minecraft 1.20.1): heightmap kinds; a column's height is one above its top matching block.
package net.minecraft.world.level.levelgen;

import java.util.function.Predicate;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;

public class Heightmap {
    public enum Types {
        WORLD_SURFACE_WG("WORLD_SURFACE_WG", state -> !state.isAir()),
        WORLD_SURFACE("WORLD_SURFACE", state -> !state.isAir()),
        /**
         * Every kind here only needs non-air; Minecraft's ocean-floor and motion-blocking kinds
         * need a block that blocks motion, and motion blocking also counts fluids.
         */
        OCEAN_FLOOR_WG("OCEAN_FLOOR_WG", state -> !state.isAir()),
        OCEAN_FLOOR("OCEAN_FLOOR", state -> !state.isAir()),
        MOTION_BLOCKING("MOTION_BLOCKING", state -> !state.isAir()),
        MOTION_BLOCKING_NO_LEAVES("MOTION_BLOCKING_NO_LEAVES", state -> !state.isAir() && !(state.getBlock() instanceof LeavesBlock));

        private final String serializationKey;
        private final Predicate<BlockState> isOpaque;

        Types(String serializationKey, Predicate<BlockState> isOpaque) {
            this.serializationKey = serializationKey;
            this.isOpaque = isOpaque;
        }

        public Predicate<BlockState> isOpaque() {
            return isOpaque;
        }

    }
}
