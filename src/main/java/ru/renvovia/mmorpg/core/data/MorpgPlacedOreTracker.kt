/*
 * A SavedData holding packed block positions of player-placed ores, grouped by dimension key
 * string. markPlaced adds a position and consumeMarker removes it; each calls m_77762_ only when
 * the set actually changed. m_7176_ writes the map as a list of dimension/positions compounds, and
 * load reads it back under the same filters. get fetches one shared instance under NAME. The
 * companion also decides which block ids count as tracked ores and how much experience each one
 * gives.
 */
package ru.renvovia.mmorpg.core.data

import java.util.HashMap
import java.util.HashSet

import net.minecraft.core.BlockPos
import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.ListTag
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.level.saveddata.SavedData
import net.minecraft.world.level.storage.DimensionDataStorage

/**
 * Remembers positions of ore blocks placed by players, per dimension.
 * Each marker can be consumed once.
 */
class MorpgPlacedOreTracker : SavedData() {
    /**
     * Values are the longs from m_121878_; sets that become empty are removed, and empty sets are
     * never saved.
     */
    private val placed = HashMap<String, MutableSet<Long>>()

    fun markPlaced(dimensionKey: String, pos: BlockPos) {
        // An empty key is never stored, matching the empty-key filters in m_7176_ and load.
        if (dimensionKey.isEmpty()) return
        // Marking the same position twice changes nothing and does not call m_77762_ again.
        if (placed.getOrPut(dimensionKey) { HashSet() }.add(pos.m_121878_())) m_77762_()
    }

    /**
     * Returns true only once per marked position; a second call returns false.
     */
    fun consumeMarker(dimensionKey: String, pos: BlockPos): Boolean {
        val positions = placed[dimensionKey] ?: return false
        val removed = positions.remove(pos.m_121878_())
        if (removed) {
            // Dropping an emptied set stops dimensions without markers from piling up in the map.
            if (positions.isEmpty()) placed.remove(dimensionKey)
            m_77762_()
        }
        return removed
    }

    /**
     * Same removal as consumeMarker, but the result is discarded.
     */
    fun clearMarker(dimensionKey: String, pos: BlockPos) {
        consumeMarker(dimensionKey, pos)
    }

    override fun m_7176_(tag: CompoundTag): CompoundTag {
        val out = ListTag()
        placed.forEach { (dim, positions) ->
            if (dim.isNotEmpty() && positions.isNotEmpty()) {
                out.add(
                    CompoundTag().apply {
                        m_128359_("dimension", dim)
                        // Positions are written in the set's iteration order, which is
                        // unspecified.
                        m_128388_("positions", positions.toLongArray())
                    }
                )
            }
        }
        tag.m_128365_(DIMENSIONS, out)
        return tag
    }

    companion object {
        private const val NAME = "mmorpg_placed_ore_tracker"
        private const val DIMENSIONS = "dimensions"

        private val TRACKED = setOf(
            "minecraft:coal_ore",
            "minecraft:iron_ore",
            "minecraft:copper_ore",
            "minecraft:redstone_ore",
            "minecraft:gold_ore",
            "minecraft:lapis_ore",
            "minecraft:diamond_ore",
            "minecraft:emerald_ore",
            "minecraft:deepslate_coal_ore",
            "minecraft:deepslate_iron_ore",
            "minecraft:deepslate_copper_ore",
            "minecraft:deepslate_redstone_ore",
            "minecraft:deepslate_gold_ore",
            "minecraft:deepslate_lapis_ore",
            "minecraft:deepslate_diamond_ore",
            "minecraft:deepslate_emerald_ore",
            "minecraft:nether_gold_ore",
            "minecraft:nether_quartz_ore"
        )

        /**
         * Exact match on the full id, so an id merely containing "_ore" is not tracked.
         */
        fun isTracked(id: String): Boolean = id in TRACKED

        /**
         * Substring matching covers the variants: "deepslate_coal_ore" gives 2, and
         * "nether_gold_ore" and "nether_quartz_ore" give 5. Ids that match nothing give 0.
         */
        fun oreExp(id: String): Int = when {
            id.contains("coal_ore") -> 2
            id.contains("diamond_ore") -> 25
            id.contains("emerald_ore") -> 250
            id.contains("iron_ore")
                || id.contains("copper_ore")
                || id.contains("redstone_ore")
                || id.contains("gold_ore")
                || id.contains("lapis_ore")
                || id.contains("quartz_ore") -> 5
            else -> 0
        }

        /** Stored once in the overworld's data storage, shared by all dimensions. */
        fun get(level: ServerLevel): MorpgPlacedOreTracker {
            val storage: DimensionDataStorage = level.m_7654_().m_129783_().m_8895_()
            // Passes ::load and the no-argument constructor together with NAME, so every caller
            // works on the same tracker.
            return storage.m_164861_(
                ::load,
                ::MorpgPlacedOreTracker,
                NAME
            )
        }

        fun dimensionKey(level: ServerLevel): String =
            level.m_46472_().m_135782_().toString()

        fun load(tag: CompoundTag): MorpgPlacedOreTracker {
            val tracker = MorpgPlacedOreTracker()
            // 10 = compound tag type
            val dimensions = tag.m_128437_(DIMENSIONS, 10)
            repeat(dimensions.size) { index ->
                val entry = dimensions.m_128728_(index)
                val dimension = entry.m_128461_("dimension")
                if (dimension.isNotEmpty()) {
                    val positions = entry.m_128467_("positions")
                    // Empty dimension names and empty arrays are skipped, mirroring the save
                    // filter; toMutableSet also removes duplicate positions.
                    if (positions.isNotEmpty()) tracker.placed[dimension] = positions.toMutableSet()
                }
            }
            return tracker
        }
    }
}
