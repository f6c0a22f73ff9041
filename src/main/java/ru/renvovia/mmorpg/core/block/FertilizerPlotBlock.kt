/*
 * Defines a block that, on each random tick, may call m_222972_ on the block directly above it.
 * m_6724_ returns true for every state, so the block always receives random ticks. m_213898_ then
 * requires m_60823_ on the state above, a random draw below 0.20, and m_60710_ at that position,
 * in that order.
 */
package ru.renvovia.mmorpg.core.block

import net.minecraft.core.BlockPos
import net.minecraft.server.level.ServerLevel
import net.minecraft.util.RandomSource
import net.minecraft.world.level.block.Block
import net.minecraft.world.level.block.SoundType
import net.minecraft.world.level.block.state.BlockBehaviour
import net.minecraft.world.level.block.state.BlockState
import net.minecraft.world.level.material.MapColor

// Грядка для удобрений: добавляет шанс ускоренного роста посадке над ней.
class FertilizerPlotBlock : Block(
    BlockBehaviour.Properties.m_284310_()
        .m_284180_(MapColor.f_283762_)
        .m_60913_(0.6f, 0.6f)
        .m_60918_(SoundType.f_56739_)
        .m_60977_()
) {
    companion object {
        /**
         * Compared against one random draw per random tick.
         */
        private const val BONUS_GROWTH = 0.20f // 20% шанс
    }

    override fun m_6724_(state: BlockState): Boolean = true

    override fun m_213898_(state: BlockState, level: ServerLevel, pos: BlockPos, random: RandomSource) {
        val above = pos.m_7494_()
        val crop = level.m_8055_(above)
        // The draw is taken only when m_60823_ passes, so other blocks above use no random value.
        if (!crop.m_60823_()) return
        // A draw of 0.15 goes on, while 0.20 or more stops, so at most one in five random ticks
        // can reach the block above.
        if (random.m_188501_() >= BONUS_GROWTH) return
        if (!crop.m_60710_(level, above)) return
        crop.m_222972_(level, above, random)
    }
}
