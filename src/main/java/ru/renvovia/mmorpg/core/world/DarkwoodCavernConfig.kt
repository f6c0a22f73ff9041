/*
 * A carver configuration with nothing to configure: all values passed to CarverConfiguration are
 * fixed, and CODEC is a unit codec that always yields one shared instance.
 */
package ru.renvovia.mmorpg.core.world

import com.mojang.serialization.Codec
import com.mojang.serialization.MapCodec
import net.minecraft.core.HolderSet
import net.minecraft.util.valueproviders.UniformFloat
import net.minecraft.world.level.block.Block
import net.minecraft.world.level.levelgen.VerticalAnchor
import net.minecraft.world.level.levelgen.carver.CarverConfiguration
import net.minecraft.world.level.levelgen.carver.CarverDebugSettings
import net.minecraft.world.level.levelgen.heightproviders.ConstantHeight

class DarkwoodCavernConfig private constructor() : CarverConfiguration(
    0f,
    ConstantHeight.f_161945_,
    UniformFloat.m_146605_(0f, 1f),
    VerticalAnchor.f_158915_,
    CarverDebugSettings.f_159114_,
    EMPTY_BLOCKS,
) {
    override fun toString(): String = "DarkwoodCavernConfig"

    companion object {
        /**
         * Declared before CODEC because companion properties initialise in order and building
         * CODEC's instance reads this value; with the order swapped, null would be passed.
         */
        private val EMPTY_BLOCKS: HolderSet<Block> = HolderSet.m_205800_(emptyList())
        @JvmField
        val CODEC: Codec<DarkwoodCavernConfig> = MapCodec.unit(DarkwoodCavernConfig()).codec()
    }
}
