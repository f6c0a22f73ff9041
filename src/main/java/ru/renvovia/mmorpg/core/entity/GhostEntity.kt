/*
 * Makes a RestlessSpiritEntity variant with no life limit (Int.MAX_VALUE) that deals a fixed 5
 * damage through a MorpgDamage source named "ghost_pure". Its m_7472_ override does nothing, so
 * the parent's version never runs for it.
 */
package ru.renvovia.mmorpg.core.entity

import net.minecraft.world.damagesource.DamageSource
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.PathfinderMob
import net.minecraft.world.entity.ai.attributes.AttributeSupplier
import net.minecraft.world.entity.ai.attributes.Attributes
import net.minecraft.world.level.Level
import ru.renvovia.mmorpg.core.combat.MorpgDamage

class GhostEntity(type: EntityType<out GhostEntity>, level: Level) : RestlessSpiritEntity(type, level) {

    override fun lifeLimit(): Int = Int.MAX_VALUE

    override fun attackDamage(): Float = 5f

    override fun attackSource(): DamageSource = MorpgDamage.create(this.m_9236_(), "ghost_pure", this)

    override fun m_7472_(source: DamageSource, looting: Int, recentlyHit: Boolean) = Unit

    companion object {
        /**
         * Starts from PathfinderMob.m_21552_(), sets four attribute values (5.0, 2.2, 5.0, 32.0)
         * and ends with m_22265_().
         */
        fun attributes(): AttributeSupplier = PathfinderMob.m_21552_()
            .m_22268_(Attributes.f_22276_, 5.0)
            .m_22268_(Attributes.f_22279_, 2.2)
            .m_22268_(Attributes.f_22281_, 5.0)
            .m_22268_(Attributes.f_22277_, 32.0)
            .m_22265_()
    }
}
