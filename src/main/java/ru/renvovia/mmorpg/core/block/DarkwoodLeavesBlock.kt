/*
 * Defines a leaves block with fixed properties and fire behaviour. It always reports itself
 * flammable, with flammability 30 and fire spread speed 60, whatever the state, position or face.
 * The m_60922_ predicate accepts only the entity types f_20505_ and f_20508_. The predicates given
 * to m_60960_, m_60971_ and m_60924_ always return false, and the push reaction is DESTROY.
 */
package ru.renvovia.mmorpg.core.block

import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.world.entity.EntityType
import net.minecraft.world.level.BlockGetter
import net.minecraft.world.level.block.LeavesBlock
import net.minecraft.world.level.block.SoundType
import net.minecraft.world.level.block.state.BlockBehaviour
import net.minecraft.world.level.block.state.BlockState
import net.minecraft.world.level.material.MapColor
import net.minecraft.world.level.material.PushReaction

// Листва Тёмного Дерева.
class DarkwoodLeavesBlock : LeavesBlock(
    BlockBehaviour.Properties.m_284310_()
        .m_284180_(MapColor.f_283818_)
        .m_60978_(0.2f)
        .m_60977_()
        .m_60918_(SoundType.f_56740_)
        .m_60955_()
        .m_60922_ { _, _, _, entityType -> entityType == EntityType.f_20505_ || entityType == EntityType.f_20508_ }
        .m_60960_ { _, _, _ -> false }
        .m_60971_ { _, _, _ -> false }
        .m_278183_()
        .m_278166_(PushReaction.DESTROY)
        .m_60924_ { _, _, _ -> false }
) {
    // листва горючая
    override fun isFlammable(state: BlockState, level: BlockGetter, pos: BlockPos, direction: Direction): Boolean = true

    // Same value for every face and state.
    override fun getFlammability(state: BlockState, level: BlockGetter, pos: BlockPos, direction: Direction): Int = 30

    // Twice the flammability value, for every face.
    override fun getFireSpreadSpeed(state: BlockState, level: BlockGetter, pos: BlockPos, direction: Direction): Int = 60
}
