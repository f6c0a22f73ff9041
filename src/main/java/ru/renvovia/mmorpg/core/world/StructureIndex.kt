/*
 * Per-level saved data that maps each structure name to a set of packed center positions and keeps
 * an optional box per center, keyed by the same packed value. Callers add centers with or without
 * a box, then query them by name, by nearness, or by which box contains a point. m_7176_ writes
 * both maps into the tag and load rebuilds them. get fetches the instance stored under NAME or
 * creates an empty one.
 */
package ru.renvovia.mmorpg.core.world

import net.minecraft.core.BlockPos
import net.minecraft.nbt.CompoundTag
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.level.saveddata.SavedData

/** Позиции сгенерированных структур dispersion (якорь/центр каждой) + их бокс, по имени. Per-level. */
class StructureIndex : SavedData() {

    private val entries = HashMap<String, MutableSet<Long>>()          // имя структуры → центры
    // центр (BlockPos.asLong) → бокс [minX,minY,minZ,w,h,l]
    private val bounds = HashMap<Long, IntArray>()

    fun add(name: String, pos: BlockPos) {
        // Marks the data dirty only when the center is new; adding a center that is already known
        // changes nothing.
        if (entries.getOrPut(name) { HashSet() }.add(pos.m_121878_())) m_77762_()
    }

    /** С боксом. Дедуп по центру, перезаписывает box при повторе. */
    fun add(name: String, pos: BlockPos, min: BlockPos, w: Int, h: Int, l: Int) {
        // Always marks the data dirty and replaces any earlier box for this center, even when the
        // center was already listed.
        entries.getOrPut(name) { HashSet() }.add(pos.m_121878_())
        bounds[pos.m_121878_()] = intArrayOf(min.m_123341_(), min.m_123342_(), min.m_123343_(), w, h, l)
        m_77762_()
    }

    /** Имена всех структур. */
    fun names(): Set<String> = entries.keys

    /**
     * An unknown name gives an empty list rather than null.
     */
    fun all(name: String): List<BlockPos> = entries[name]?.map { BlockPos.m_122022_(it) } ?: emptyList()

    /** Ближайший центр этой структуры к [from] (или null, если таких нет). */
    fun nearest(name: String, from: BlockPos): BlockPos? = all(name).minByOrNull { it.m_123331_(from) }

    /** Имя структуры, в бокс которой попадает [pos], или null. */
    fun structureAt(pos: BlockPos): String? =
        entries.entries.firstOrNull { (_, ids) ->
            ids.any { id ->
                bounds[id]?.let { b ->
                    pos.m_123341_() >= b[0] && pos.m_123341_() < b[0] + b[3] &&
                    pos.m_123342_() >= b[1] && pos.m_123342_() < b[1] + b[4] &&
                    pos.m_123343_() >= b[2] && pos.m_123343_() < b[2] + b[5]
                } ?: (pos.m_123331_(BlockPos.m_122022_(id)) <= 256.0)   // нет бокса — только у самого центра (16 блоков)
            }
        }?.key

    /**
     * Names are written under structures as long arrays. Boxes are written under bounds, keyed by
     * the center's decimal long string, with each box widened to an array of six longs.
     */
    override fun m_7176_(tag: CompoundTag): CompoundTag {
        val out = CompoundTag()
        entries.forEach { (name, set) -> out.m_128388_(name, set.toLongArray()) }
        tag.m_128365_("structures", out)
        // центр → бокс [minX,minY,minZ,w,h,l], ключ — центр строкой
        val boxes = CompoundTag()
        bounds.forEach { (center, b) -> boxes.m_128388_(center.toString(), LongArray(6) { b[it].toLong() }) }
        tag.m_128365_("bounds", boxes)
        return tag
    }

    companion object {
        private const val NAME = "dispersion_structures"
        fun get(level: ServerLevel): StructureIndex =
            level.m_8895_().m_164861_(::load, ::StructureIndex, NAME)

        fun load(tag: CompoundTag): StructureIndex {
            val data = StructureIndex()
            val out = tag.m_128469_("structures")
            for (name in out.m_128431_()) {
                val set = data.entries.getOrPut(name) { HashSet() }
                out.m_128467_(name).forEach { set.add(it) }
            }
            val boxes = tag.m_128469_("bounds")
            for (key in boxes.m_128431_()) {
                val arr = boxes.m_128467_(key)
                // Box entries with fewer than six values, or with a key that is not a decimal
                // long, are skipped. Boxes are kept even when no name lists their center.
                if (arr.size < 6) continue
                val c = key.toLongOrNull() ?: continue
                data.bounds[c] = IntArray(6) { arr[it].toInt() }
            }
            return data
        }
    }
}
