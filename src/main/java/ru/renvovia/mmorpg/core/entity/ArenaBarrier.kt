/*
 * Builds and removes rings of barrier blocks around arena centers, and remembers the positions it
 * placed in a concurrent map keyed by the packed center. raise records a ring only once per
 * center, and clear must get the same center to find and undo it. Deaths of players are forwarded
 * to every FadedKnightEntity in a box grown by 64 around the player, skipping levels where
 * f_46443_ is set.
 */
package ru.renvovia.mmorpg.core.entity

import java.util.concurrent.ConcurrentHashMap

import net.minecraft.core.BlockPos
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.entity.player.Player
import net.minecraft.world.level.block.Blocks
import net.minecraftforge.event.entity.living.LivingDeathEvent
import net.minecraftforge.eventbus.api.SubscribeEvent
import net.minecraftforge.fml.common.Mod
import kotlin.jvm.JvmStatic

@Mod.EventBusSubscriber(modid = "dispersion", bus = Mod.EventBusSubscriber.Bus.FORGE)
object ArenaBarrier {

    private val blocks = ConcurrentHashMap<Long, MutableList<BlockPos>>()

    /** Places a six-block-high ring of barrier blocks around [center], only into loaded air positions. */
    fun raise(level: ServerLevel, center: BlockPos, radius: Int) {
        val key = center.m_121878_()
        // A second raise at the same center is ignored until clear removes the entry, even if the
        // radius differs.
        if (blocks.containsKey(key)) return
        val placed = ArrayList<BlockPos>(radius * 64)
        val barrier = Blocks.f_50375_.m_49966_()
        for (dy in 0 until 6) {
            // Step 4 gives 90 angles per layer. On small rings several angles round to one block,
            // and the repeat is skipped because that block is no longer air, so the list holds no
            // duplicates.
            for (i in 0 until 360 step 4) {
                val rad = Math.toRadians(i.toDouble())
                val bx = center.m_123341_() + Math.round(Math.cos(rad) * radius).toInt()
                val bz = center.m_123343_() + Math.round(Math.sin(rad) * radius).toInt()
                val pos = BlockPos(bx, center.m_123342_() + dy, bz)
                if (!level.m_46749_(pos)) continue
                val state = level.m_8055_(pos)
                if (!state.m_60795_()) continue
                level.m_7731_(pos, barrier, 3)
                placed.add(pos)
            }
        }
        blocks[key] = placed
    }

    fun clear(level: ServerLevel, center: BlockPos, radius: Int) {
        val list = blocks.remove(center.m_121878_()) ?: return
        for (pos in list) {
            if (!level.m_46749_(pos)) continue
            // Only blocks that are still barrier are reset to air, so a block placed over a
            // barrier since then is left alone.
            if (level.m_8055_(pos).m_60713_(Blocks.f_50375_)) {
                level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3)
            }
        }
    }

    @SubscribeEvent
    @JvmStatic
    fun onPlayerDeath(event: LivingDeathEvent) {
        val player = event.entity as? Player ?: return
        if (player.m_9236_().f_46443_) return
        val box = player.m_20191_().m_82400_(64.0)
        for (knight in player.m_9236_().m_45976_(FadedKnightEntity::class.java, box)) {
            knight.onArenaPlayerDied(player)
        }
    }
}
