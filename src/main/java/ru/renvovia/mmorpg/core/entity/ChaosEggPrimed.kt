/*
 * Counts calls to m_8119_ while m_9236_().f_46443_ is false, and once the count passes 6000
 * triggers m_254849_ with power 5.5 and BLOCK interaction, places up to four LightningBolt
 * entities on a ring of radius 8, then calls m_146870_. primedEntityFor builds one centered on a
 * block column and passes 6002 to m_32085_.
 */
package ru.renvovia.mmorpg.core.entity

import net.minecraft.core.BlockPos
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.LightningBolt
import net.minecraft.world.entity.item.PrimedTnt
import net.minecraft.world.level.Level

class ChaosEggPrimed(type: EntityType<out ChaosEggPrimed>, level: Level) : PrimedTnt(type, level) {
    private var life: Int = 0

    override fun m_8119_() {
        super.m_8119_()
        if (m_9236_().f_46443_) return
        life++
        if (life > 20 * 300) {
            m_9236_().m_254849_(this, m_20185_(), m_20186_(), m_20189_(), 5.5f, Level.ExplosionInteraction.BLOCK)
            for (i in 0..3) {
                // i from 0 to 3 gives angles 0, π/2, π and 3π/2, placing bolts at x+8, z+8, x−8
                // and z−8.
                val rad = (Math.PI * i / 2)
                val tx = m_20185_() + Math.cos(rad) * 8.0
                val tz = m_20189_() + Math.sin(rad) * 8.0
                val bolt: LightningBolt? = EntityType.f_20465_.m_20615_(m_9236_())
                // A null result from m_20615_ skips just that bolt.
                if (bolt != null) {
                    bolt.m_6027_(tx, m_20186_(), tz)
                    m_9236_().m_7967_(bolt)
                }
            }
            m_146870_()
        }
    }

    companion object {
        fun primedEntityFor(level: Level, pos: BlockPos) {
            val ent = ChaosEggPrimed(MorpgEntityTypes.CHAOS_EGG_PRIMED.get(), level)
            ent.m_6034_(pos.m_123341_() + 0.5, pos.m_123342_().toDouble(), pos.m_123343_() + 0.5)
            // 6002 is two above the 6000 threshold that m_8119_ compares life against.
            ent.m_32085_(20 * 300 + 2)
            level.m_7967_(ent)
        }
    }
}
