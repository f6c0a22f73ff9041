/*
 * An experience orb whose value can be scaled after it is made, with a helper that drops eight
 * orbs around a player. throwOrbAt does nothing off the server. Each orb gets a value of 20 plus a
 * random term, a spot within one block on x and z and one block up, and an upward push of 0.4.
 */
package ru.renvovia.mmorpg.core.entity

import net.minecraft.server.level.ServerLevel
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.ExperienceOrb
import net.minecraft.world.entity.player.Player
import net.minecraft.world.level.Level
import net.minecraft.world.phys.Vec3

class EnhancedXpOrbEntity(
    type: EntityType<out EnhancedXpOrbEntity>,
    level: Level,
) : ExperienceOrb(type, level) {
    fun boostValue(multiplier: Int) {
        // Scales the stored value in place, so calls stack: 20 × 3 then × 2 gives 120.
        f_20770_ *= multiplier
    }

    companion object {
        fun throwOrbAt(level: Level, player: Player) {
            if (level !is ServerLevel) return
            repeat(8) {
                val orb = EnhancedXpOrbEntity(
                    MorpgEntityTypes.ENHANCED_XP_ORB.get(),
                    level,
                )
                orb.f_20770_ = 20 + player.m_217043_().m_188503_(20)
                // (random − 0.5) × 2 keeps each orb within one block of the player on x and z.
                orb.m_6034_(
                    player.m_20185_() + (player.m_217043_().m_188500_() - 0.5) * 2,
                    player.m_20186_() + 1.0,
                    player.m_20189_() + (player.m_217043_().m_188500_() - 0.5) * 2,
                )
                orb.m_20256_(Vec3(0.0, 0.4, 0.0))
                level.m_7967_(orb)
            }
        }
    }
}
