/*
 * Holds adaptive profiles as tags keyed by string; m_7176_ writes them as one "profiles" list with
 * each key stored inside its entry, and load rebuilds the map from that list.
 */
package ru.renvovia.mmorpg.core.adaptive

import net.minecraft.nbt.CompoundTag
import net.minecraft.world.level.saveddata.SavedData

class AdaptiveSavedData : SavedData() {
    val profiles: MutableMap<String, CompoundTag> = HashMap()

    override fun m_7176_(tag: CompoundTag): CompoundTag {
        val list = net.minecraft.nbt.ListTag()
        for ((k, v) in profiles) {
            val c = v.m_6426_()
            c.m_128359_("key", k)
            list.add(c)
        }
        tag.m_128365_("profiles", list)
        return tag
    }

    /**
     * The map is cleared first, so stale keys vanish; a repeated key keeps the later entry.
     */
    fun load(tag: CompoundTag) {
        profiles.clear()
        val list = tag.m_128437_("profiles", 10)
        for (i in 0 until list.size) {
            val c = list.m_128728_(i)
            profiles[c.m_128461_("key")] = c
        }
    }
}
