/*
 * A projectile that, on the server, hits a living entity for fixed damage, stuns it, and plays
 * particles and a sound; any hit removes it. createFor is the entry point: it builds the projectile
 * through the second constructor, which sets the owner and the start position, and then assigns the
 * item stack. The first constructor takes only a type and a level.
 */
package ru.renvovia.mmorpg.core.entity

import net.minecraft.core.particles.ParticleTypes
import net.minecraft.server.level.ServerLevel
import net.minecraft.sounds.SoundEvents
import net.minecraft.sounds.SoundSource
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.projectile.ThrowableItemProjectile
import net.minecraft.world.item.Item
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.Items
import net.minecraft.world.level.Level
import net.minecraft.world.phys.EntityHitResult
import net.minecraft.world.phys.HitResult

import ru.renvovia.mmorpg.core.combat.MorpgCombat
import ru.renvovia.mmorpg.core.combat.MorpgDamage

class CorpseProjectileEntity : ThrowableItemProjectile {
    constructor(type: EntityType<out CorpseProjectileEntity>, level: Level) : super(type, level)

    constructor(level: Level, shooter: LivingEntity) : this(
        MorpgEntityTypes.CORPSE_PROJECTILE.get(),
        level
    ) {
        m_5602_(shooter)
        // Starts 2.3 blocks above the shooter's position, at the same x and z.
        m_6034_(shooter.m_20185_(), shooter.m_20186_() + 2.3, shooter.m_20189_())
    }

    override fun m_7881_(): Item = Items.f_42583_

    /** Like a snowball, the server removes the projectile after any hit, on an entity or a block. */
    override fun m_6532_(result: HitResult) {
        super.m_6532_(result)
        if (!m_9236_().f_46443_) m_146870_()
    }

    override fun m_5790_(result: EntityHitResult) {
        super.m_5790_(result)
        // The parent handling runs on both sides; the damage and effects below run only on the
        // server.
        if (m_9236_().f_46443_) return
        val target = result.m_82443_() as? LivingEntity ?: return
        // Is null when the owner is missing or not a living entity, and is passed into the damage
        // source as is.
        val attacker = m_19749_() as? LivingEntity
        val serverLevel = m_9236_() as? ServerLevel

        // Zeroed on the target immediately before the damage call.
        target.f_19802_ = 0
        target.m_6469_(MorpgDamage.create(m_9236_(), "mob", attacker), CORPSE_DAMAGE)
        MorpgCombat.applyStun(target, CORPSE_STUN_MS, true)

        if (serverLevel != null) {
            serverLevel.m_8767_(ParticleTypes.f_123797_, target.m_20185_(), target.m_20186_() + 1.0, target.m_20189_(), 18, 0.4, 0.4, 0.4, 0.08)
            serverLevel.m_5594_(null, target.m_20183_(), SoundEvents.f_12599_, SoundSource.HOSTILE, 1.2f, 0.6f)
        }
    }

    companion object {
        /**
         * 12 * 12 = 144 damage per hit.
         */
        const val CORPSE_DAMAGE = 12 * 12f
        /**
         * The stun lasts 4400 ms, which is 4.4 seconds.
         */
        const val CORPSE_STUN_MS = 4_400L

        fun createFor(level: Level, shooter: LivingEntity): CorpseProjectileEntity {
            return CorpseProjectileEntity(level, shooter).also { entity ->
                entity.m_37446_(ItemStack(Items.f_42583_))
            }
        }
    }
}
