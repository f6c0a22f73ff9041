/*
 * Builds a darkwood log as a pillar block whose map colour depends on its axis. A Y axis maps to
 * f_283818_, the same colour as the darkwood leaves and planks, and any other axis maps to
 * f_283927_. Its fire overrides return 5 and 5, so it catches fire more slowly than the planks and
 * leaves.
 */
package ru.renvovia.mmorpg.core.block

import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.world.level.BlockGetter
import net.minecraft.world.level.block.RotatedPillarBlock
import net.minecraft.world.level.block.SoundType
import net.minecraft.world.level.block.state.BlockBehaviour
import net.minecraft.world.level.block.state.BlockState
import net.minecraft.world.level.material.MapColor

/**
 * The colour lambda reads the f_55923_ axis of each state, so a horizontal log gets a different
 * colour from an upright one.
 */
class DarkwoodLogBlock : RotatedPillarBlock(
    BlockBehaviour.Properties.m_284310_()
        .m_284495_ { if (it.m_61143_(RotatedPillarBlock.f_55923_) == Direction.Axis.Y) MapColor.f_283818_ else MapColor.f_283927_ }
        .m_60913_(5.0f, 4.0f)
        .m_60918_(SoundType.f_56736_)
        .m_278183_()
        .m_60999_(),
) {
    override fun isFlammable(
        state: BlockState, level: BlockGetter, pos: BlockPos, direction: Direction,
    ): Boolean = true

    // With a flammability of 5, the log catches fire far less readily than the planks at 20 or the
    // leaves at 30.
    override fun getFlammability(
        state: BlockState, level: BlockGetter, pos: BlockPos, direction: Direction,
    ): Int = 5

    override fun getFireSpreadSpeed(
        state: BlockState, level: BlockGetter, pos: BlockPos, direction: Direction,
    ): Int = 5
}
