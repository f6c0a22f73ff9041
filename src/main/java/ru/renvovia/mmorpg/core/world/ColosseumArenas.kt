/*
 * Keeps a per-level set of colosseum centers, stored as packed longs, plus the set of centers
 * already cleared. add and markCleared call m_77762_ only when a set actually grows. The companion
 * get passes load and a fresh-instance factory to storage.m_164861_ under NAME. Readers use
 * centers for a deduplicated list, and centerOf or contains for checks against a PROTECT_RADIUS by
 * PROTECT_HEIGHT box.
 */
package ru.renvovia.mmorpg.core.world

import net.minecraft.core.BlockPos
import net.minecraft.nbt.CompoundTag
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.level.saveddata.SavedData

/**
 * Colosseum arena centers and the arenas already cleared, persisted per dimension.
 */
class ColosseumArenas : SavedData() {
    private val centers = HashSet<Long>()
    private val cleared = HashSet<Long>()

    /**
     * Any position within SAME_ARENA_RADIUS on both X and Z of a stored center is dropped, so
     * reports 30 apart on X and 10 on Z keep only the first; Y is never compared.
     */
    fun add(pos: BlockPos) {
        val packed = pos.m_121878_()
        for (left in centers) {
            val other = BlockPos.m_122022_(left)
            if (kotlin.math.abs(other.m_123341_() - pos.m_123341_()) <= SAME_ARENA_RADIUS
                && kotlin.math.abs(other.m_123343_() - pos.m_123343_()) <= SAME_ARENA_RADIUS
            ) return
        }
        if (centers.add(packed)) m_77762_()
    }

    fun markCleared(center: BlockPos) {
        if (cleared.add(center.m_121878_())) m_77762_()
    }

    fun isCleared(center: BlockPos): Boolean = cleared.contains(center.m_121878_())

    fun isEmpty(): Boolean = centers.isEmpty()

    fun centers(): List<BlockPos> {
        val out = ArrayList<BlockPos>(centers.size)
        for (packed in centers) {
            val pos = BlockPos.m_122022_(packed)
            // Filters again on read because centers restored by load bypass add's check; with
            // HashSet iteration order, which of two close centers survives is not fixed.
            if (out.none { kotlin.math.abs(it.m_123341_() - pos.m_123341_()) <= SAME_ARENA_RADIUS && kotlin.math.abs(it.m_123343_() - pos.m_123343_()) <= SAME_ARENA_RADIUS }) {
                out.add(pos)
            }
        }
        return out
    }

    fun centerOf(pos: BlockPos): BlockPos? {
        for (packed in centers) {
            val center = BlockPos.m_122022_(packed)
            // The first matching stored center wins; PROTECT_RADIUS of 42 exceeds
            // SAME_ARENA_RADIUS, so boxes of two distinct arenas can overlap.
            if (kotlin.math.abs(center.m_123341_() - pos.m_123341_()) <= PROTECT_RADIUS
                && kotlin.math.abs(center.m_123343_() - pos.m_123343_()) <= PROTECT_RADIUS
                && kotlin.math.abs(center.m_123342_() - pos.m_123342_()) <= PROTECT_HEIGHT
            ) return center
        }
        return null
    }

    fun contains(pos: BlockPos): Boolean = centerOf(pos) != null

    override fun m_7176_(tag: CompoundTag): CompoundTag {
        tag.m_128388_("centers", centers.toLongArray())
        tag.m_128388_("cleared", cleared.toLongArray())
        return tag
    }

    companion object {
        const val PROTECT_RADIUS = 42
        const val PROTECT_HEIGHT = 24

        /** Centers closer than this on both X and Z count as one arena. */
        const val SAME_ARENA_RADIUS = 40

        fun get(level: ServerLevel): ColosseumArenas {
            val storage = level.m_8895_()
            return storage.m_164861_(
                { load(it) },
                { ColosseumArenas() },
                NAME,
            )
        }

        fun load(tag: CompoundTag): ColosseumArenas {
            val data = ColosseumArenas()
            for (packed in tag.m_128467_("centers")) data.centers.add(packed)
            for (packed in tag.m_128467_("cleared")) data.cleared.add(packed)
            return data
        }

        private const val NAME = "dispersion_colosseums"
    }
}
