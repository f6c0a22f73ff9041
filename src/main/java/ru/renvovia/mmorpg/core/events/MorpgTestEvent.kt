/*
 * Spawns a random hostile mob near each online player on a timer while the feature is enabled.
 * onServerTick checks each player's due time in nextAt, calls spawnNear, and sets the next due
 * time by whether a rare mob came out. spawnNear picks a point on a ring around the player,
 * findSpot scans that column for a floor, and spawnAt places a mob chosen by pickType's weights.
 * toggle flips the shared flag that the tick handler reads.
 */
package ru.renvovia.mmorpg.core.events

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.cos
import kotlin.math.sin

import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.Mob
import net.minecraft.world.entity.MobSpawnType
import net.minecraftforge.event.TickEvent
import net.minecraftforge.eventbus.api.SubscribeEvent
import net.minecraftforge.fml.common.Mod
import net.minecraftforge.server.ServerLifecycleHooks

import ru.renvovia.mmorpg.core.entity.DirewolfEntity
import ru.renvovia.mmorpg.core.entity.HellfoxEntity
import ru.renvovia.mmorpg.core.entity.MorpgEntityTypes

/**
 * Тестовое событие: раз в 20 секунд (20 000 мс) каждому игроку спавнит
 * случайного моба в случайной точке на расстоянии 6–16 блоков. По умолчанию выключено.
 */
@Mod.EventBusSubscriber(modid = "dispersion", bus = Mod.EventBusSubscriber.Bus.FORGE)
object MorpgTestEvent {

    // Игрок, для которого событие не активно.
    private const val EXEMPT_NAME = "ExemptTester"
    private const val INTERVAL_MS = 20_000L
    // После редкого моба (direwolf / hellfox) следующий спавн для игрока — через 60 с.
    private const val RARE_INTERVAL_MS = 60_000L

    private const val MIN_DIST = 6
    private const val MAX_DIST = 16
    private const val SEARCH_UP = 6
    private const val SEARCH_DOWN = 16
    private const val ATTEMPTS = 6

    /**
     * Volatile so a flip made by toggle is seen by the next server tick.
     */
    @Volatile private var enabled = false
    private val nextAt = ConcurrentHashMap<UUID, Long>()

    fun toggle(): Boolean {
        enabled = !enabled
        // Clearing due times on disable makes every player due at once when the event is turned
        // back on, since missing entries default to 0.
        if (!enabled) nextAt.clear()
        return enabled
    }

    fun isEnabled(): Boolean = enabled

    @SubscribeEvent
    @JvmStatic
    fun onServerTick(event: TickEvent.ServerTickEvent) {
        // END phase only, so one spawn check runs per server tick instead of two.
        if (event.phase != TickEvent.Phase.END || !enabled) return
        val server = ServerLifecycleHooks.getCurrentServer() ?: return
        val now = System.currentTimeMillis()
        for (player in server.playerList.players) {
            if (player.name.string.equals(EXEMPT_NAME, ignoreCase = true)) continue
            val due = nextAt.getOrDefault(player.uuid, 0L)
            if (now < due) continue
            val rare = spawnNear(player.serverLevel(), player)
            // The due time advances even when every attempt failed, so a player with no valid spot
            // waits the normal 20 s before the next try.
            nextAt[player.uuid] = now + if (rare) RARE_INTERVAL_MS else INTERVAL_MS
        }
    }

    /** @return true если заспавнен редкий моб (direwolf / hellfox). */
    private fun spawnNear(level: ServerLevel, player: ServerPlayer): Boolean {
        repeat(ATTEMPTS) {
            val ang = level.random.nextDouble() * Math.PI * 2.0
            // nextInt(11) gives 0..10, so the distance is a whole number from 6 to 16 inclusive.
            val dist = MIN_DIST + level.random.nextInt(MAX_DIST - MIN_DIST + 1)
            val x = player.x + cos(ang) * dist
            val z = player.z + sin(ang) * dist
            val column = BlockPos.containing(x, player.y, z)
            // Columns in unloaded chunks are skipped, and the attempt counts as spent.
            if (!level.hasChunkAt(column)) return@repeat
            val spot = findSpot(level, column) ?: return@repeat
            val mob = spawnAt(level, spot)
            // The first successful spawn ends the search; a failed placement lets the next attempt
            // try another point.
            if (mob != null) return mob is DirewolfEntity || mob is HellfoxEntity
        }
        return false
    }

    private fun findSpot(level: ServerLevel, column: BlockPos): BlockPos? {
        // Scans 23 heights, from 6 above to 16 below the player's level, top first, so the highest
        // valid floor wins.
        for (y in (column.y + SEARCH_UP) downTo (column.y - SEARCH_DOWN)) {
            val pos = BlockPos(column.x, y, column.z)
            if (isValidFloor(level, pos)) return pos
        }
        return null
    }

    private fun isValidFloor(level: ServerLevel, pos: BlockPos): Boolean {
        if (!level.getBlockState(pos).isAir) return false
        if (!level.getBlockState(pos.above()).isAir) return false
        if (!level.getFluidState(pos).isEmpty) return false
        val below = level.getBlockState(pos.below())
        if (below.isAir) return false
        if (!below.fluidState.isEmpty) return false
        // Needs two air blocks for the mob's body, no fluid at the feet or in the floor, and a
        // floor whose top face is sturdy.
        return below.isFaceSturdy(level, pos.below(), Direction.UP)
    }

    private fun spawnAt(level: ServerLevel, pos: BlockPos): Mob? {
        val mob = pickType(level).create(level) as? Mob ?: return null
        mob.moveTo(pos.x + 0.5, pos.y.toDouble(), pos.z + 0.5, level.random.nextFloat() * 360f, 0f)
        // Collision is checked before finalizeSpawn and adding, so a mob that would overlap blocks
        // is discarded without entering the world.
        if (!level.noCollision(mob)) return null
        mob.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), MobSpawnType.EVENT, null, null)
        // Marks the mob persistent so it does not despawn when players move away.
        mob.setPersistenceRequired()
        return if (level.addFreshEntity(mob)) mob else null
    }

    /**
     * Выбирает тип моба со взвешенной случайностью: обычные — с весом 10,
     * редкие (direwolf / hellfox) — с весом 1.
     */
    private fun pickType(level: ServerLevel): EntityType<*> {
        val pool = listOf(
            EntityType.ZOMBIE to 10, EntityType.SKELETON to 10, EntityType.SPIDER to 10,
            EntityType.WITCH to 10, EntityType.CREEPER to 10, EntityType.ENDERMAN to 10,
            MorpgEntityTypes.DIREWOLF.get() to 1, MorpgEntityTypes.HELLFOX.get() to 1,
        )
        // Weights sum to 62: rolls 0–59 fall on the six vanilla mobs in blocks of ten, 60 gives
        // DIREWOLF and 61 HELLFOX, so a rare mob comes up 2 times in 62, about 3%.
        var roll = level.random.nextInt(pool.sumOf { it.second })
        for ((type, weight) in pool) {
            roll -= weight
            if (roll < 0) return type
        }
        return pool.first().first
    }
}
