/*
 * Spawns direwolf packs and single direwolves near players, but only in the level whose key equals
 * Level.f_46428_. tickOverworld makes one pack roll per night, and tickPlayer makes a periodic
 * single-wolf roll; both paths end in spawnOne. spawnOne places the entity on a cell found by
 * standPos (top of a column) or by caveColumn (a downward scan). spawnPack picks an origin with
 * findSpawnNear, lays out spread-out cells with packSpots, and gives every wolf one pack id and
 * one home. State shared between ticks is only the lastDirewolfPackNight field of the
 * MorpgWorldDays data; hasLivePack and countWolvesNear count existing wolves to cap how many can
 * exist at once.
 */
package ru.renvovia.mmorpg.core.entity

import java.util.UUID
import kotlin.math.cos
import kotlin.math.sin

import net.minecraft.core.BlockPos
import net.minecraft.network.chat.Component
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.sounds.SoundSource
import net.minecraft.world.entity.MobSpawnType
import net.minecraft.world.level.Level
import net.minecraft.world.level.levelgen.Heightmap
import net.minecraft.world.phys.AABB

import ru.renvovia.mmorpg.Morpg
import ru.renvovia.mmorpg.core.achievements.MorpgAchievements
import ru.renvovia.mmorpg.core.config.MorpgCommonConfig
import ru.renvovia.mmorpg.core.data.MorpgWorldDays
import ru.renvovia.mmorpg.core.registry.ModSounds

/** Пак дирволков: редкий случайный ночной + спавн в лесу Тьмы и в пещерах. */
object DirewolfSpawner {
    /**
     * Fewest cells packSpots must return before any pack is spawned; a layout with fewer cells is
     * dropped whole, even though spawnOne could place those wolves.
     */
    private const val MIN_PACK_SPOTS = 4

    /** Нижняя граница скана пещерного столба. */
    private const val CAVE_MIN_Y = -60

    /**
     * True when the biome at pos matches the mod's "darkwood" id; callers use it to pick the
     * chance table and to reject spots whose biome kind differs from the player's.
     */
    fun isDarkwood(level: Level, pos: BlockPos): Boolean {
        val biome = level.m_204166_(pos)
        return biome.m_203373_(Morpg.mod("darkwood"))
    }

    fun tickPlayer(player: ServerPlayer) {
        // Rolls only when f_19797_ is a multiple of 80, so each player gets at most one attempt
        // per 80 counts.
        if (player.f_19797_ % 80 != 0) return
        val level = player.m_9236_() as? ServerLevel ?: return
        if (level.m_46472_() != Level.f_46428_) return
        tryNaturalSpawn(player, level)
    }

    fun tickOverworld(level: ServerLevel) {
        if (level.m_46467_() % 20L != 0L) return
        // The double modulo keeps the time in 0..23999 even when the raw value is negative: -100 %
        // 24000 is -100, plus 24000 gives 23900, and 23900 % 24000 stays 23900.
        val time = (level.m_46468_() % 24000L + 24000L) % 24000L
        // The 41-value window, together with the 20-tick gate above, can pass more than once per
        // night; the day check below lets only the first pass count.
        if (time !in 13000L..13040L) return
        val day = MorpgWorldDays.days(level)
        val data = MorpgWorldDays.get(level)
        // The night is stamped before the live-pack, start-day and chance checks, so a rejected
        // roll is not retried later the same night.
        if (data.lastDirewolfPackNight == day) return
        data.lastDirewolfPackNight = day
        data.m_77762_()
        if (hasLivePack(level)) return
        val start = (MorpgCommonConfig.DIREWOLF_START_DAY.get() as Number).toInt()
        if (day < start) return
        // Only a draw below 0.03 goes on, so roughly 3% of eligible nights get a pack.
        if (level.f_46441_.m_188501_() >= 0.03f) return
        // Picks one random player that passes m_6084_; with none, the night is already used up and
        // no pack comes.
        val player = level.m_6907_().filter { it.m_6084_() }.randomOrNull() ?: return
        spawnPack(player, announce = true)
    }

    /** @return число заспавненных дирволков */
    fun spawnPack(player: ServerPlayer, announce: Boolean): Int {
        val level = player.m_9236_() as? ServerLevel ?: return 0
        if (level.m_46472_() != Level.f_46428_) return 0
        if (hasLivePack(level)) return 0

        val count = 4 + level.f_46441_.m_188503_(3)
        var spots = emptyList<BlockPos>()
        var wolfOrigin = BlockPos.f_121853_
        // Tries up to four origins 28..48 blocks from the player and keeps the layout with the
        // most cells. It stops early once a layout reaches the full count, or as soon as no origin
        // is found.
        for (attemptOrigin in 0 until 4) {
            val origin = findSpawnNear(level, player.m_20183_(), 28, 48) ?: break
            val found = packSpots(level, origin, player.m_20183_(), count)
            if (found.size > spots.size) {
                spots = found
                wolfOrigin = origin
            }
            if (spots.size >= count) break
        }
        if (spots.size < MIN_PACK_SPOTS) return 0

        val packId = UUID.randomUUID()
        var spawned = 0
        // The first cell is the home for every wolf, replacing the per-wolf home that spawnOne
        // sets from its own cell.
        val home = spots.first()
        for (spot in spots) {
            val wolf = spawnOne(level, spot, packId) ?: continue
            wolf.setPackHome(home)
            spawned++
        }
        // With no wolf added, neither the achievement nor the howl fires.
        if (spawned <= 0) return 0
        MorpgAchievements.onPackSpawn(player, spawned)
        if (announce) {
            player.m_5661_(Component.m_237115_("message.dispersion.direwolf.howl"), false)
            // The howl plays at the winning origin, not at the player.
            level.m_5594_(
                null, wolfOrigin,
                ModSounds.DIREWOLF_HOWL2.get(),
                SoundSource.HOSTILE, 8f, 0.92f,
            )
        }
        return spawned
    }

    /**
     * @param stand точная клетка (для пещерного спавна — скан вниз нашёл пол);
     *              иначе [pos] трактуется как столб, ищем standPos.
     */
    fun spawnOne(
        level: ServerLevel,
        pos: BlockPos,
        packId: UUID? = null,
        stand: BlockPos? = null,
    ): DirewolfEntity? {
        // The entity is made before any cell check; if no cell is found or m_45786_ rejects it, it
        // is never added with m_7967_.
        val wolf = MorpgEntityTypes.DIREWOLF.get().m_20615_(level) ?: return null
        // An explicit stand is used as is; otherwise pos only names a column, and standPos picks
        // the cell.
        val spot = stand ?: standPos(level, pos) ?: return null
        // Centres the wolf on the block (+0.5 on x and z) with a random first angle below 360.
        wolf.m_7678_(
            spot.m_123341_() + 0.5,
            spot.m_123342_().toDouble(),
            spot.m_123343_() + 0.5,
            level.f_46441_.m_188501_() * 360f,
            0f,
        )
        if (!level.m_45786_(wolf)) return null
        wolf.m_6518_(level, level.m_6436_(spot), MobSpawnType.NATURAL, null, null)
        // Without packId the wolf gets no pack mark and no home, so hasLivePack does not see it.
        if (packId != null) {
            wolf.markPack(packId)
            wolf.setPackHome(spot)
        }
        level.m_7967_(wolf)
        return wolf
    }

    /**
     * Below y 0 counts as underground. Underground rolls skip the live-pack check and the
     * multiplier, and search with caveStandNear instead of the surface search.
     */
    private fun tryNaturalSpawn(player: ServerPlayer, level: ServerLevel) {
        val pos = player.m_20183_()
        val underground = pos.m_123342_() < 0
        if (!underground && hasLivePack(level)) return
        // Nothing spawns when 3 or more living direwolves are in the box around the player grown
        // by 64.
        if (countWolvesNear(level, pos, 64.0) >= 3) return

        val dark = isDarkwood(level, pos)
        // В лесу Тьмы и в пещерах — в любое время, на поверхности — только ночью.
        if (!dark && !underground && !level.m_46462_()) return

        val mul = if (underground) 1.0 else spawnMultiplier(level, pos)
        if (mul <= 0.0) return
        val base = if (dark) {
            MorpgCommonConfig.DARKWOOD_DIREWOLF_SPAWN_CHANCE.get() as Double
        } else {
            MorpgCommonConfig.DIREWOLF_SPAWN_CHANCE.get() as Double
        }
        // The chance is capped at 1.0. For example, base 0.3 in darkwood with
        // DARKWOOD_MOB_SPAWN_MULTIPLIER 1 gives 0.3 × 4 = 1.2, capped to 1.0, so every roll
        // passes.
        val chance = (base * mul).coerceAtMost(1.0)
        if (level.f_46441_.m_188501_() > chance.toFloat()) return

        if (underground) {
            val stand = caveStandNear(level, pos, 16, 40) ?: return
            // Не больше двух волков в радиусе 24.
            if (countWolvesNear(level, stand, 24.0) >= 2) return
            spawnOne(level, stand, stand = stand)
            return
        }
        val spawnPos = findSpawnNear(level, pos, 24, 48) ?: return
        // The found spot must match the player's darkwood status, so the darkwood chance only
        // spawns inside darkwood and the plain chance only outside it.
        if (dark != isDarkwood(level, spawnPos)) return
        // Не больше двух волков в радиусе 24.
        if (countWolvesNear(level, spawnPos, 24.0) >= 2) return
        spawnOne(level, spawnPos)
    }

    /** Ищет пол пещеры на расстоянии [minDist]..[maxDist] от [origin], не под открытым небом. */
    private fun caveStandNear(level: ServerLevel, origin: BlockPos, minDist: Int, maxDist: Int): BlockPos? {
        // Makes 20 tries at a distance of minDist plus a random term; the bound is at least 1, so
        // equal limits still work.
        repeat(20) {
            val dist = minDist + level.f_46441_.m_188503_((maxDist - minDist).coerceAtLeast(1))
            val ang = level.f_46441_.m_188500_() * Math.PI * 2
            val x = origin.m_123341_() + (cos(ang) * dist).toInt()
            val z = origin.m_123343_() + (sin(ang) * dist).toInt()
            val stand = caveColumn(level, x, origin.m_123342_(), z) ?: return@repeat
            // The floor may sit at another y than origin, so the distance is checked again as a
            // square against minDist squared: with minDist 16, anything under 256 is skipped.
            if (stand.m_123331_(origin) < minDist.toDouble() * minDist) return@repeat
            if (level.m_45527_(stand)) return@repeat
            return stand
        }
        return null
    }

    private fun caveColumn(level: ServerLevel, x: Int, yHint: Int, z: Int): BlockPos? {
        // The scan starts 8 above the hint but never above -1: a hint of -5 starts at -1, and a
        // hint of -30 starts at -22, going down to CAVE_MIN_Y.
        for (y in (yHint + 8).coerceAtMost(-1) downTo CAVE_MIN_Y) {
            val pos = BlockPos(x, y, z)
            // The first position failing m_46805_ ends the whole column instead of being skipped.
            if (!level.m_46805_(pos)) return null
            val below = level.m_8055_(pos.m_7495_())
            val body = level.m_8055_(pos)
            val floorOk = below.m_280296_()
            // The first cell from the top passes only if the block below passes m_280296_, the
            // fluid state passes m_76178_, and the block shape passes m_83281_.
            if (!floorOk || !level.m_6425_(pos).m_76178_() ||
                !body.m_60812_(level, pos).m_83281_()
            ) continue
            return pos
        }
        return null
    }

    /**
     * Returns 0 before the configured start day, with a negative setting clamped to 0. Otherwise
     * it returns 1.0 outside darkwood, and 4.0 times DARKWOOD_MOB_SPAWN_MULTIPLIER inside: a
     * setting of 1.5 gives 6.0.
     */
    private fun spawnMultiplier(level: ServerLevel, pos: BlockPos): Double {
        val day = MorpgWorldDays.days(level)
        val start = (MorpgCommonConfig.DIREWOLF_START_DAY.get() as Number).toInt().toLong().coerceAtLeast(0L)
        if (day < start) return 0.0

        val dark = isDarkwood(level, pos)
        val curve = if (dark) 4.0 else 1.0
        return if (dark) {
            val darkMul = (MorpgCommonConfig.DARKWOOD_MOB_SPAWN_MULTIPLIER.get() as Number).toDouble()
            curve * darkMul
        } else {
            curve
        }
    }

    /**
     * Collects up to count cells around origin, one per angle slot. Cells stay more than 2.5
     * blocks apart (squared 6.25) and keep a set distance from the player.
     */
    private fun packSpots(
        level: ServerLevel,
        origin: BlockPos,
        player: BlockPos,
        count: Int,
    ): List<BlockPos> {
        val out = ArrayList<BlockPos>(count)
        val baseAngle = level.f_46441_.m_188500_() * Math.PI * 2

        // Проходы от плотного круга к широкому: мин./макс. радиус и мин. расстояние до игрока.
        for ((minR, maxR, minPlayerDist) in
            listOf(
                Triple(5.0, 7.5, 24.0),
                Triple(4.0, 11.0, 20.0),
                Triple(3.0, 15.0, 16.0),
            )) {
            var slot = 0
            var attempt = 0
            while (out.size < count && attempt < count * 24) {
                val i = slot
                // Slots are spread evenly: with count 4 they sit a quarter turn apart from
                // baseAngle, each shifted by up to ±0.35 rad. Slots past count wrap around the
                // circle again.
                val angle = baseAngle + (i * (2 * Math.PI / count)) + (level.f_46441_.m_188500_() - 0.5) * 0.7
                val r = minR + level.f_46441_.m_188500_() * (maxR - minR)
                val x = origin.m_123341_() + (cos(angle) * r).toInt()
                val z = origin.m_123343_() + (sin(angle) * r).toInt()
                attempt++
                slot++
                val spot = standPos(level, BlockPos(x, origin.m_123342_(), z)) ?: continue
                // The block above the cell must also pass m_60795_, the same test standPos makes
                // on the cell itself.
                if (!level.m_8055_(spot.m_7494_()).m_60795_()) continue
                if (spot.m_123331_(player) < minPlayerDist * minPlayerDist) continue
                if (out.any { it.m_123331_(spot) < 6.25 }) continue
                out.add(spot)
            }
            if (out.size >= count) break
        }

        // Fallback grid: every 2 blocks within ±10 of origin, still spaced apart but with no
        // player distance check. The break only leaves the inner loop, so later rows are entered
        // and then left at once.
        if (out.size < count) {
            for (dx in -10..10 step 2) {
                for (dz in -10..10 step 2) {
                    if (out.size >= count) break
                    val spot = standPos(level, origin.m_7918_(dx, 0, dz)) ?: continue
                    if (!level.m_8055_(spot.m_7494_()).m_60795_()) continue
                    if (out.any { it.m_123331_(spot) < 6.25 }) continue
                    out.add(spot)
                }
            }
        }

        // As a last resort, origin's own cell is used, so the list is empty only when origin has
        // no usable cell.
        if (out.isEmpty()) {
            standPos(level, origin)?.let { out.add(it) }
        }
        return out
    }

    /**
     * Makes 12 tries on a ring around origin, rejecting a cell that ends up closer than min once
     * standPos has moved it to the column's top.
     */
    private fun findSpawnNear(level: ServerLevel, origin: BlockPos, min: Int, max: Int): BlockPos? {
        repeat(12) {
            val dist = min + level.f_46441_.m_188503_((max - min).coerceAtLeast(1))
            val ang = level.f_46441_.m_188500_() * Math.PI * 2
            val x = origin.m_123341_() + (cos(ang) * dist).toInt()
            val z = origin.m_123343_() + (sin(ang) * dist).toInt()
            val pos = standPos(level, BlockPos(x, origin.m_123342_(), z)) ?: return@repeat
            if (pos.m_123331_(origin) < min.toDouble() * min) return@repeat
            return pos
        }
        return null
    }

    private fun standPos(level: ServerLevel, pos: BlockPos): BlockPos? {
        // Uses the heightmap top of the column, so the y of pos is ignored. Null means the cell
        // failed m_61937_ on m_6857_, the block below failed m_280296_, or the cell failed
        // m_60795_.
        val ground = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, pos)
        if (!level.m_6857_().m_61937_(ground)) return null
        val floor = level.m_8055_(ground.m_7495_())
        if (!floor.m_280296_()) return null
        if (!level.m_8055_(ground).m_60795_()) return null
        return ground
    }

    /**
     * Scans every entity in the level for a living DirewolfEntity with its pack flag set, so lone
     * wolves never block a pack.
     */
    private fun hasLivePack(level: ServerLevel): Boolean =
        level.m_8583_().any { it is DirewolfEntity && it.m_6084_() && it.pack }

    /**
     * Counts living direwolves inside the block's box grown by range on each side.
     */
    private fun countWolvesNear(level: ServerLevel, pos: BlockPos, range: Double): Int =
        level.m_6443_(
            DirewolfEntity::class.java, AABB(pos).m_82400_(range),
        ) { it.m_6084_() }.size
}
