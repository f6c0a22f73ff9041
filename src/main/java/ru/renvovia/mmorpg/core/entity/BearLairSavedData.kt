/*
 * Persists the set of cleared lair chunk keys as one comma-joined string. get returns the level's
 * shared instance, loading it from the saved tag or creating an empty one.
 */
package ru.renvovia.mmorpg.core.entity

import net.minecraft.nbt.CompoundTag
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.level.saveddata.SavedData

class BearLairSavedData : SavedData() {

    val cleared: MutableSet<Long> = HashSet()

    override fun m_7176_(tag: CompoundTag): CompoundTag {
        tag.m_128359_("cleared", cleared.joinToString(","))
        return tag
    }

    fun load(tag: CompoundTag) {
        cleared.clear()
        // An empty string yields an empty set, and entries that fail to parse as Long are dropped.
        tag.m_128461_("cleared").takeIf { it.isNotEmpty() }?.split(',')?.mapNotNull { it.toLongOrNull() }?.let { cleared.addAll(it) }
    }

    companion object {
        private const val NAME = "dispersion_bear_lairs"

        fun get(level: ServerLevel): BearLairSavedData {
            return level.m_8895_().m_164861_(
                { tag -> BearLairSavedData().apply { load(tag) } },
                { BearLairSavedData() },
                NAME
            )
        }
    }
}
