/*
 * A thrown bottle that, on impact on the server only, breaks into experience orbs, shows
 * particles, plays a sound and then removes itself. The owner constructor sets the owner and
 * starts the bottle 0.1 below the owner's eye height.
 */
package ru.renvovia.mmorpg.core.entity

import net.minecraft.core.particles.ParticleTypes
import net.minecraft.server.level.ServerLevel
import net.minecraft.sounds.SoundEvents
import net.minecraft.sounds.SoundSource
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.ExperienceOrb
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.projectile.ThrownExperienceBottle
import net.minecraft.world.item.Item
import net.minecraft.world.level.Level
import net.minecraft.world.phys.HitResult

import ru.renvovia.mmorpg.core.registry.ModItems

class EnhancedExperienceBottleEntity : ThrownExperienceBottle {
    constructor(type: EntityType<out EnhancedExperienceBottleEntity>, level: Level) : super(type, level)
    constructor(level: Level, owner: LivingEntity) : super(
        MorpgEntityTypes.ENHANCED_EXPERIENCE_BOTTLE.get(),
        level,
    ) {
        m_5602_(owner)
        m_6034_(owner.m_20185_(), owner.m_20188_() - 0.1, owner.m_20189_())
    }

    /**
     * Returns the mod's enhanced bottle item in place of the parent's item.
     */
    override fun m_7881_(): Item =
        ModItems.ENHANCED_EXPERIENCE_BOTTLE.get()

    override fun m_6532_(result: HitResult) {
        // The client copy returns at once, so orbs are only added once, by the server.
        if (m_9236_().f_46443_) return
        // The total is doubled: 3 plus two random terms, times 2. Terms of 2 and 4 give (3 + 2 +
        // 4) × 2 = 18.
        var remaining = (3 + m_9236_().f_46441_.m_188503_(5) + m_9236_().f_46441_.m_188503_(5)) * 2
        // Each pass splits off the orb value m_20782_ gives for what is left, so the orb values
        // add up to the total.
        while (remaining > 0) {
            val value = ExperienceOrb.m_20782_(remaining)
            remaining -= value
            m_9236_().m_7967_(ExperienceOrb(m_9236_(), m_20185_(), m_20186_(), m_20189_(), value))
        }
        (m_9236_() as? ServerLevel)?.let { server ->
            server.m_8767_(
                ParticleTypes.f_123809_,
                m_20185_(),
                m_20186_(),
                m_20189_(),
                16,
                0.2,
                0.15,
                0.2,
                0.02,
            )
            server.m_6263_(
                null,
                m_20185_(),
                m_20186_(),
                m_20189_(),
                SoundEvents.f_11871_,
                SoundSource.PLAYERS,
                0.4f,
                0.7f,
            )
        }
        // Removal comes after the orbs and effects, so one bottle pays out once.
        m_146870_()
    }
}
