/*
 * Scatters a few short ore veins near a placement origin, but only when that origin lies farther
 * than MIN_DISTANCE horizontally from x = 0, z = 0. A vein whose random start block does not match
 * Blocks.f_50259_ is skipped. Otherwise a cursor random-walks from that start and writes the ore
 * wherever the block matches. The result is true once any block was written.
 */
package ru.renvovia.mmorpg.core.world

import com.mojang.serialization.Codec
import net.minecraft.world.level.block.Blocks
import net.minecraft.world.level.levelgen.feature.Feature
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration
import ru.renvovia.mmorpg.core.registry.ModBlocks

/**
 * Arterium ore veins in end stone, placed only beyond [MIN_DISTANCE] from {0,0}.
 */
class ArteriumEndFeature(codec: Codec<NoneFeatureConfiguration>) :
    Feature<NoneFeatureConfiguration>(codec) {

    override fun m_142674_(context: FeaturePlaceContext<NoneFeatureConfiguration>): Boolean {
        val level = context.m_159774_()
        val origin = context.m_159777_()

        val x = origin.m_123341_().toDouble()
        val z = origin.m_123343_().toDouble()
        // Comparing squares avoids a square root; origin (6000, 8000) gives exactly 10000 and is
        // rejected, because equality counts as too close.
        if (x * x + z * z <= MIN_DISTANCE * MIN_DISTANCE) return false

        val random = context.m_225041_()
        val ore = ModBlocks.ARTERIUM_END_ORE.get().m_49966_()
        var placed = false

        repeat(VEINS) {
            val center = origin.m_7918_(random.m_188503_(9) - 4, random.m_188503_(9) - 4, random.m_188503_(9) - 4)
            if (!level.m_8055_(center).m_60713_(Blocks.f_50259_)) return@repeat
            var cursor = center
            val length = 2 + random.m_188503_(4)
            repeat(length) {
                if (level.m_8055_(cursor).m_60713_(Blocks.f_50259_)) {
                    level.m_7731_(cursor, ore, 2)
                    placed = true
                }
                // The cursor moves even after a non-matching block, so a vein can hop over gaps
                // and keep placing beyond them.
                cursor = cursor.m_7918_(random.m_188503_(3) - 1, random.m_188503_(3) - 1, random.m_188503_(3) - 1)
            }
        }

        return placed
    }

    companion object {
        const val MIN_DISTANCE = 10_000.0
        private const val VEINS = 4
    }
}
