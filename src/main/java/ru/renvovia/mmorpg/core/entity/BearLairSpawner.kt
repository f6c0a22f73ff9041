/*
 * Spawns infected bear lairs near players. Every 100 ticks it scans the 7 by 7 chunks around a
 * player, only in the level keyed Level.f_46428_. It keeps chunks whose seed-derived roll is under
 * 0.002 and skips those that are cleared, fail m_7232_, fail DirewolfSpawner.isDarkwood or have an
 * InfectedBearEntity within 48 blocks passing m_6084_. The first chunk with a cave floor gets a
 * bear, and the scan stops there. markCleared stores the lair's chunk in BearLairSavedData so that
 * chunk never qualifies again.
 */
package ru.renvovia.mmorpg.core.entity

import kotlin.jvm.JvmStatic

import net.minecraft.core.BlockPos
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.entity.MobSpawnType
import net.minecraft.world.level.Level
import net.minecraft.world.phys.AABB

object BearLairSpawner {

    private const val CHANCE = 0.002
    private const val RADIUS_CHUNKS = 3
    private const val CAVE_MIN_Y = -60
    private const val CAVE_MAX_Y = -4

    fun tickPlayer(player: ServerPlayer) {
        if (player.f_19797_ % 100 != 0) return
        val level = player.m_9236_() as? ServerLevel ?: return
        if (level.m_46472_() != Level.f_46428_) return
        val chunk = player.m_146902_()
        for (dx in -RADIUS_CHUNKS..RADIUS_CHUNKS) {
            for (dz in -RADIUS_CHUNKS..RADIUS_CHUNKS) {
                val cx = chunk.f_45578_ + dx
                val cz = chunk.f_45579_ + dz
                if (roll(level, cx, cz) >= CHANCE) continue
                if (isCleared(level, cx, cz)) continue
                if (!level.m_7232_(cx, cz)) continue
                // This is the block center of the chunk, so chunk (2, -3) gives x 40 and z -40.
                // The y value is replaced by caveFloor.
                val center = BlockPos((cx shl 4) + 8, 0, (cz shl 4) + 8)
                if (!DirewolfSpawner.isDarkwood(level, center)) continue
                if (bearNear(level, center)) continue
                val pos = caveFloor(level, center) ?: continue
                spawnLair(level, pos)
                return
            }
        }
    }

    @JvmStatic
    fun markCleared(level: ServerLevel, lair: BlockPos) {
        val data = BearLairSavedData.get(level)
        // shr floors negative coordinates, so block x -1 maps to chunk -1, which matches the cx
        // and cz that tickPlayer uses.
        data.cleared.add(chunkKey(lair.m_123341_() shr 4, lair.m_123343_() shr 4))
        data.m_77762_()
    }

    private fun isCleared(level: ServerLevel, cx: Int, cz: Int): Boolean =
        BearLairSavedData.get(level).cleared.contains(chunkKey(cx, cz))

    private fun chunkKey(cx: Int, cz: Int): Long =
        (cx.toLong() shl 32) xor (cz.toLong() and 0xffffffffL)

    // Deterministic per-chunk value in [0, 1) derived from the world seed
    private fun roll(level: ServerLevel, cx: Int, cz: Int): Double {
        var h = level.m_7328_() xor (cx * 341873128712L) xor (cz * 132897987541L)
        h = h xor (h ushr 33)
        h *= -49064778989728563L
        h = h xor (h ushr 33)
        // Keeps 24 bits and divides by 2^24, so the largest value, 16777215, stays below 1.
        return ((h ushr 11) and 0xffffffL).toDouble() / 1.6777216E7
    }

    private fun bearNear(level: ServerLevel, center: BlockPos): Boolean =
        level.m_6443_(
            InfectedBearEntity::class.java,
            AABB(center).m_82400_(48.0),
            { it.m_6084_() }
        ).isNotEmpty()

    private fun caveFloor(level: ServerLevel, center: BlockPos): BlockPos? {
        // Scans downward, so the highest qualifying floor in the column wins.
        for (y in CAVE_MAX_Y downTo CAVE_MIN_Y) {
            val pos = BlockPos(center.m_123341_(), y, center.m_123343_())
            if (!level.m_46805_(pos)) continue
            val below = level.m_8055_(pos.m_7495_())
            val body = level.m_8055_(pos)
            if (!below.m_280296_() || !body.m_60795_()) continue
            if (!level.m_8055_(pos.m_7494_()).m_60795_()) continue
            if (!level.m_6425_(pos).m_76178_()) continue
            return pos
        }
        return null
    }

    private fun spawnLair(level: ServerLevel, pos: BlockPos) {
        val bear = MorpgEntityTypes.INFECTED_BEAR.get().m_20615_(level) ?: return
        bear.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_().toDouble(), pos.m_123343_() + 0.5,
            level.f_46441_.m_188501_() * 360f, 0f)
        bear.setLair(pos)
        bear.m_6518_(level, level.m_6436_(pos), MobSpawnType.STRUCTURE, null, null)
        // Corpses are added only if the bear itself was added.
        if (level.m_7967_(bear)) bear.spawnLairCorpses(level)
    }
}
