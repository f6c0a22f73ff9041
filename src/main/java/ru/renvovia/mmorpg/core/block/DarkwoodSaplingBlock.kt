/*
 * Defines the darkwood sapling: a vanilla sapling whose grower is DarkwoodTreeGrower, so a grown
 * sapling becomes the darkwood_tree feature, or darkwood_fancy on a quarter of the attempts. The
 * properties are those of the vanilla saplings (no collision, random ticks, breaks instantly,
 * grass sound, destroyed when pushed) with the darkwood map colour f_283818_ that the log, planks
 * and leaves share.
 */
package ru.renvovia.mmorpg.core.block

import net.minecraft.world.level.block.SaplingBlock
import net.minecraft.world.level.block.SoundType
import net.minecraft.world.level.block.state.BlockBehaviour
import net.minecraft.world.level.material.MapColor
import net.minecraft.world.level.material.PushReaction

// Саженец Тёмного Дерева.
class DarkwoodSaplingBlock : SaplingBlock(
    DarkwoodTreeGrower(),
    BlockBehaviour.Properties.m_284310_()
        .m_284180_(MapColor.f_283818_)
        .m_60910_()
        .m_60977_()
        .m_60966_()
        .m_60918_(SoundType.f_56740_)
        .m_278166_(PushReaction.DESTROY)
)
