/*
 * Gives an InfectedBearEntity a child part with a fixed box size set at construction. The part
 * stores and syncs nothing of its own, and it forwards damage and the related checks to its
 * parent.
 */
package ru.renvovia.mmorpg.core.entity

import net.minecraft.nbt.CompoundTag
import net.minecraft.world.damagesource.DamageSource
import net.minecraft.world.entity.Entity
import net.minecraft.world.entity.EntityDimensions
import net.minecraft.world.entity.Pose
import net.minecraftforge.entity.PartEntity

class InfectedBearPart(
    parent: InfectedBearEntity,
    private val boxW: Float,
    private val boxH: Float,
) : PartEntity<InfectedBearEntity>(parent) {
    init {
        this.f_19794_ = true
        // Kotlin assigns boxW and boxH before this init block runs, so the m_6210_ call here sees
        // the real box size through m_6972_.
        this.m_6210_()
    }

    override fun m_8097_() { /* no synched data */ }

    override fun m_7378_(tag: CompoundTag) { /* nothing to load */ }

    override fun m_7380_(tag: CompoundTag) { /* nothing to save */ }

    override fun m_6972_(pose: Pose): EntityDimensions = EntityDimensions.m_20395_(boxW, boxH)

    /**
     * Holds only while parent.m_6084_() is true and parent.m_213877_() is false.
     */
    override fun m_6087_(): Boolean = parent.m_6084_() && !parent.m_213877_()

    override fun m_6097_(): Boolean = parent.m_6097_()

    /**
     * Hits on the part reach the parent with the same source and amount, and the parent's result
     * is returned.
     */
    override fun m_6469_(source: DamageSource, amount: Float): Boolean =
        parent.m_6469_(source, amount)

    /**
     * Treats the parent as the same entity as this part.
     */
    override fun m_7306_(entity: Entity): Boolean =
        this === entity || parent === entity

    override fun m_142391_(): Boolean = false

    override fun m_5829_(): Boolean = false
}
