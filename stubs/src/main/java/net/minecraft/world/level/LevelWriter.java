// Stand-in for the host (Minecraft 1.20.1): write access to a level (blocks and new entities).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Both setBlock forms end at a three-argument default that refuses every change. In the game the
 * four-argument form is abstract and the three-argument one forwards to it with 512.
 */
public interface LevelWriter {
    default boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        return setBlock(pos, state, flags);
    }

    default boolean setBlock(BlockPos pos, BlockState state, int flags) {
        return false;
    }

    default boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        return setBlock(pos, state, flags);
    }

    default boolean removeBlock(BlockPos pos, boolean isMoving) {
        return false;
    }

    default boolean m_7471_(BlockPos pos, boolean isMoving) {
        return removeBlock(pos, isMoving);
    }

    default boolean destroyBlock(BlockPos pos, boolean dropBlock, Entity entity, int recursionLeft) {
        return false;
    }

    default boolean destroyBlock(BlockPos pos, boolean dropBlock, Entity entity) {
        return destroyBlock(pos, dropBlock, entity, 512);
    }

    default boolean m_46953_(BlockPos pos, boolean dropBlock, Entity entity) {
        return destroyBlock(pos, dropBlock, entity);
    }

    default boolean destroyBlock(BlockPos pos, boolean dropBlock) {
        return destroyBlock(pos, dropBlock, null);
    }

    default boolean m_46961_(BlockPos pos, boolean dropBlock) {
        return destroyBlock(pos, dropBlock);
    }

    default boolean addFreshEntity(Entity entity) {
        return false;
    }

    default boolean m_7967_(Entity entity) {
        return addFreshEntity(entity);
    }
}
