/*
 * Runs on the END phase of every twentieth server tick and works through each level in turn. For
 * each deduplicated arena center it calls m_146870_ on every CrystalGolemEntity in a box around
 * it, and on all but one of the FadedKnightEntity instances within 56 blocks that pass m_6084_. It
 * then drains PendingArenas into ColosseumArenas and PendingStructures into StructureIndex. Last,
 * it calls ensureKnight for every center, so arenas queued in this pass get a knight in the same
 * pass.
 */
package ru.renvovia.mmorpg.core.world

import net.minecraft.core.BlockPos
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.phys.AABB
import net.minecraftforge.event.TickEvent
import net.minecraftforge.eventbus.api.SubscribeEvent
import net.minecraftforge.fml.common.Mod
import ru.renvovia.mmorpg.core.MorpgLog
import ru.renvovia.mmorpg.core.entity.CrystalGolemEntity
import ru.renvovia.mmorpg.core.entity.FadedKnightEntity
import ru.renvovia.mmorpg.core.entity.MorpgEntityTypes

/**
 * Once a second, removes crystal golems and duplicate knights from colosseums,
 * registers pending arenas and structures, and keeps a knight at each arena.
 */
@Mod.EventBusSubscriber(modid = "dispersion", bus = Mod.EventBusSubscriber.Bus.FORGE)
object ColosseumKeeper {

    @SubscribeEvent
    @JvmStatic
    fun onServerTick(event: TickEvent.ServerTickEvent) {
        if (event.phase != TickEvent.Phase.END) return
        if (event.server.m_129921_() % 20 != 0) return

        for (level in event.server.m_129785_()) {
            for (center in ColosseumArenas.get(level).centers()) {
                val box = AABB(
                    center.m_123341_() - 28.0,
                    center.m_123342_() - 12.0,
                    center.m_123343_() - 28.0,
                    center.m_123341_() + 28.0,
                    center.m_123342_() + 34.0,
                    center.m_123343_() + 28.0,
                )
                for (golem in level.m_45976_(CrystalGolemEntity::class.java, box)) {
                    golem.m_146870_()
                }

                // This is the same 56-block box that ensureKnight checks, so both agree on what
                // counts as an existing knight.
                val knightBox = AABB(center).m_82400_(56.0)
                val knights = level.m_6443_(FadedKnightEntity::class.java, knightBox) { it.m_6084_() }
                if (knights.size > 1) {
                    // Sorting by m_19879_ keeps the knight with the smallest value, so the same
                    // one survives every pass; with three knights, two are removed and the log
                    // reports 2.
                    for (extra in knights.sortedBy { it.m_19879_() }.drop(1)) {
                        extra.m_146870_()
                    }
                    MorpgLog.LOG.warn(
                        "colosseum keeper: removed {} duplicate knight(s) at {}",
                        knights.size - 1,
                        center,
                    )
                }
            }

            val data = ColosseumArenas.get(level)
            // poll is repeated until it returns null, emptying the queue; add silently drops
            // centers that fall within an existing arena.
            generateSequence { PendingArenas.poll() }.forEach { center -> data.add(center) }
            val index = StructureIndex.get(level)
            generateSequence { PendingStructures.poll() }.forEach { entry ->
                index.add(entry.name, entry.center, entry.min, entry.w, entry.h, entry.l)
            }

            // ensureKnight runs without forceLoad here, so arenas at unloaded positions are
            // skipped until a later pass finds them loaded.
            if (!data.isEmpty()) {
                for (center in data.centers()) {
                    ensureKnight(level, center)
                }
            }
        }
    }

    /**
     * Spawns a sleeping knight at [center] unless the arena is cleared or a living
     * knight is already nearby.
     *
     * @param forceLoad if true, loads the chunk at [center] first; otherwise nothing
     *   happens while that position is not loaded.
     */
    fun ensureKnight(level: ServerLevel, center: BlockPos, forceLoad: Boolean = false) {
        val data = ColosseumArenas.get(level)
        // Checked before any chunk work, so a cleared arena never causes loading or a spawn.
        if (data.isCleared(center)) return

        if (forceLoad) {
            // shr 4 turns block coordinates into chunk coordinates and rounds toward negative
            // infinity, e.g. x = -17 gives chunk -2.
            level.m_6325_(center.m_123341_() shr 4, center.m_123343_() shr 4)
        } else if (!level.m_46749_(center)) {
            return
        }

        val knightBox = AABB(center).m_82400_(56.0)
        if (level.m_6443_(FadedKnightEntity::class.java, knightBox) { it.m_6084_() }.isNotEmpty()) {
            return
        }
        val spawnY = safeSpawnY(level, center)
        val knight = MorpgEntityTypes.FADED_KNIGHT.get().m_20615_(level) ?: return
        knight.m_7678_(
            center.m_123341_() + 0.5,
            spawnY.toDouble(),
            center.m_123343_() + 0.5,
            level.f_46441_.m_188501_() * 360F,
            0F,
        )
        val added = level.m_7967_(knight)
        MorpgLog.LOG.info("colosseum keeper: knight spawn at {} y={} added={}", center, spawnY, added)
        // Runs whatever m_7967_ returned; added is only logged.
        knight.resetToSleep()
    }

    /**
     * First air block above a non-air block within 16 blocks above [center],
     * or the block right above [center] if there is none.
     */
    private fun safeSpawnY(level: ServerLevel, center: BlockPos): Int {
        val searchTop = center.m_123342_() + 16
        // A y qualifies when m_60795_ holds at y and fails at y - 1. The center block is the first
        // one tested as below, so a hit on the first step returns the same center + 1 as the
        // fallback.
        for (y in (center.m_123342_() + 1)..searchTop) {
            val pos = BlockPos(center.m_123341_(), y, center.m_123343_())
            val below = BlockPos(center.m_123341_(), y - 1, center.m_123343_())
            if (level.m_8055_(pos).m_60795_() && !level.m_8055_(below).m_60795_()) return y
        }
        return center.m_123342_() + 1
    }
}
