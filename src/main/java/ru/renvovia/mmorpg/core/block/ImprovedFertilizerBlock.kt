package ru.renvovia.mmorpg.core.block

import net.minecraft.world.level.block.Block
import net.minecraft.world.level.block.SoundType
import net.minecraft.world.level.block.state.BlockBehaviour
import net.minecraft.world.level.material.MapColor

/**
 * Improved fertilizer block.
 */
class ImprovedFertilizerBlock : Block(
    BlockBehaviour.Properties.m_284310_()
        .m_284180_(MapColor.f_283762_)
        .m_60913_(0.6f, 0.6f)
        .m_60918_(SoundType.f_56739_),
)
