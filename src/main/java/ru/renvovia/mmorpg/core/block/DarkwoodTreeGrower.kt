/*
 * Chooses which configured tree feature this grower produces with one random draw: below 0.25
 * gives FANCY, anything else gives NORMAL.
 */
package ru.renvovia.mmorpg.core.block

import net.minecraft.core.registries.Registries
import net.minecraft.resources.ResourceKey
import net.minecraft.util.RandomSource
import net.minecraft.world.level.block.grower.AbstractTreeGrower
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature

import ru.renvovia.mmorpg.Morpg

class DarkwoodTreeGrower : AbstractTreeGrower() {
    override fun m_213888_(
        random: RandomSource,
        hasFlowers: Boolean
    ): ResourceKey<ConfiguredFeature<*, *>> = if (random.m_188501_() < 0.25f) FANCY else NORMAL

    companion object {
        /**
         * Both keys name entries of Registries.f_256911_ under Morpg.mod.
         */
        val NORMAL: ResourceKey<ConfiguredFeature<*, *>> = ResourceKey.m_135785_(Registries.f_256911_, Morpg.mod("darkwood_tree"))
        val FANCY: ResourceKey<ConfiguredFeature<*, *>> = ResourceKey.m_135785_(Registries.f_256911_, Morpg.mod("darkwood_fancy"))
    }
}
