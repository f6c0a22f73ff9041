package ru.renvovia.mmorpg.core.block

import net.minecraft.util.valueproviders.UniformInt
import net.minecraft.world.level.block.DropExperienceBlock
import net.minecraft.world.level.block.SoundType
import net.minecraft.world.level.block.state.BlockBehaviour
import net.minecraft.world.level.material.MapColor

/**
 * Базовая руда Arterium. Дроп — только подходящим инструментом, опыт 1–3.
 */
class ArteriumOreBlock : DropExperienceBlock(
    BlockBehaviour.Properties.m_284310_()
        .m_284180_(MapColor.f_283889_)
        .m_60913_(4.5f, 3.0f)
        .m_60999_()
        .m_60918_(SoundType.f_56742_)
        .m_60953_ { _ -> 4 },
    UniformInt.m_146622_(1, 3),
)
