/*
 * A fixed-size hitbox piece of DirewolfEntity that stores no data of its own and forwards
 * selection, damage and identity checks to the parent, so hits on the part count against the whole
 * wolf.
 */
package ru.renvovia.mmorpg.core.entity

import net.minecraft.nbt.CompoundTag
import net.minecraft.world.damagesource.DamageSource
import net.minecraft.world.entity.Entity
import net.minecraft.world.entity.EntityDimensions
import net.minecraft.world.entity.Pose
import net.minecraftforge.entity.PartEntity

class DirewolfPart(
    parent: DirewolfEntity,
    private val boxW: Float,
    private val boxH: Float,
) : PartEntity<DirewolfEntity>(parent) {
    init {
        f_19794_ = true
        m_6210_()
    }

    override fun m_8097_() {}

    override fun m_7378_(tag: CompoundTag) {}

    override fun m_7380_(tag: CompoundTag) {}

    override fun m_6972_(pose: Pose): EntityDimensions =
        EntityDimensions.m_20395_(boxW, boxH)

    /**
     * Selectable only while the parent passes m_6084_ and fails m_213877_.
     */
    override fun m_6087_(): Boolean = parent.m_6084_() && !parent.m_213877_()

    override fun m_6097_(): Boolean = parent.m_6097_()

    override fun m_6469_(source: DamageSource, amount: Float): Boolean = parent.m_6469_(source, amount)

    /**
     * Equal to itself and to its parent, so comparisons treat the part as the wolf.
     */
    override fun m_7306_(entity: Entity): Boolean = this === entity || parent === entity

    override fun m_142391_(): Boolean = false

    override fun m_5829_(): Boolean = false
}
