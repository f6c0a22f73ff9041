/*
 * Builds darkwood planks that share the log's strength values, sound and map colour. The planks
 * are flammable from every face, with a flammability of 20 and a spread speed of 5, which places
 * them between the log and the leaves.
 */
package ru.renvovia.mmorpg.core.block

import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.world.level.BlockGetter
import net.minecraft.world.level.block.Block
import net.minecraft.world.level.block.SoundType
import net.minecraft.world.level.block.state.BlockBehaviour
import net.minecraft.world.level.block.state.BlockState
import net.minecraft.world.level.material.MapColor

class DarkwoodPlanksBlock : Block(
    BlockBehaviour.Properties.m_284310_()
        .m_284180_(MapColor.f_283818_)
        .m_60913_(5.0f, 4.0f)
        .m_60918_(SoundType.f_56736_)
        .m_278183_()
        .m_60999_(),
) {
    override fun isFlammable(
        state: BlockState, level: BlockGetter, pos: BlockPos, direction: Direction,
    ): Boolean = true

    /**
     * A flammability of 20 is four times the log's 5, while the spread speed of 5 matches the
     * log's.
     */
    override fun getFlammability(
        state: BlockState, level: BlockGetter, pos: BlockPos, direction: Direction,
    ): Int = 20

    override fun getFireSpreadSpeed(
        state: BlockState, level: BlockGetter, pos: BlockPos, direction: Direction,
    ): Int = 5
}
