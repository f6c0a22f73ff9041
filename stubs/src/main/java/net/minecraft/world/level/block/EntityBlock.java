// Stand-in for the host (Minecraft 1.20.1): a block that has a block entity (and maybe a ticker for it).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public interface EntityBlock {
    /** The block entity for a newly placed state; the SRG spelling holds the body. */
    default BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return m_142194_(pos, state);
    }

    default BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return null;
    }

    /** The ticker the level runs each tick for this block's entity, or null for none. */
    default <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        return m_142354_(level, state, type);
    }

    default <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        return null;
    }
}
