/*
 * Keeps one UUID-keyed modifier on an attribute instance in step with a computed amount, removing,
 * replacing or adding it only when needed. Both public functions forward to sync and differ only
 * in whether the new modifier goes through m_22125_ or m_22118_. The Boolean result reports
 * whether anything changed.
 */
package ru.renvovia.mmorpg.core.attribute

import java.util.UUID
import kotlin.math.abs

import net.minecraft.world.entity.ai.attributes.AttributeInstance
import net.minecraft.world.entity.ai.attributes.AttributeModifier

/** Синхронизация модификаторов vanilla-атрибута с вычисленным значением. */
object MorpgAttributeHelper {
    /**
     * Amounts within this tolerance count as zero, and two amounts this close count as equal; for
     * example, 0.0000005 removes the modifier.
     */
    private const val EPSILON = 1.0E-6

    /** Синхронизирует постоянный модификатор. */
    fun syncPermanent(
        attribute: AttributeInstance?,
        id: UUID,
        name: String,
        amount: Double,
        operation: AttributeModifier.Operation,
    ): Boolean = sync(attribute, id, name, amount, operation, permanent = true)

    /** Синхронизирует временный модификатор. */
    fun syncTransient(
        attribute: AttributeInstance?,
        id: UUID,
        name: String,
        amount: Double,
        operation: AttributeModifier.Operation,
    ): Boolean = sync(attribute, id, name, amount, operation, permanent = false)

    private fun sync(
        attribute: AttributeInstance?,
        id: UUID,
        name: String,
        amount: Double,
        operation: AttributeModifier.Operation,
        permanent: Boolean,
    ): Boolean {
        attribute ?: return false
        val current = attribute.m_22111_(id)
        // A near-zero amount means no modifier: an existing one is removed and true is returned,
        // otherwise false.
        if (abs(amount) <= EPSILON) {
            if (current == null) return false
            attribute.m_22120_(id)
            return true
        }
        // Same amount and same operation return false, so repeated ticks do not rebuild the
        // modifier; a changed operation alone still forces replacement.
        if (current != null && abs(current.m_22218_() - amount) <= EPSILON && current.m_22217_() == operation) return false
        if (current != null) attribute.m_22120_(id)
        val modifier = AttributeModifier(id, name, amount, operation)
        if (permanent) attribute.m_22125_(modifier) else attribute.m_22118_(modifier)
        return true
    }
}
