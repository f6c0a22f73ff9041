/*
 * Generates an abandoned mine one chunk at a time from a layout that depends only on inputs:
 * layoutOf derives the shaft, level heights, drifts and side halls from a plan hash and a cavern
 * centre, so every chunk that asks computes the same plan. build skips chunks the plan's boxes
 * miss, then wraps the chunk in a MineWorld and runs all three carve passes before all three place
 * passes. MineWorld limits every read and write to the chunk's 16 by 16 columns, its height range
 * and a guard depth below the surface, and avoids carving beside or under lava. Per-block chances
 * such as log decay, cobwebs and stray gravel come from mineHash keyed by world position, so
 * results do not depend on which chunk runs first.
 */
package ru.renvovia.mmorpg.core.world

import kotlin.math.abs

import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.core.registries.BuiltInRegistries
import net.minecraft.world.level.ChunkPos
import net.minecraft.world.level.block.Blocks
import net.minecraft.world.level.block.ChestBlock
import net.minecraft.world.level.block.LadderBlock
import net.minecraft.world.level.block.LanternBlock
import net.minecraft.world.level.block.RailBlock
import net.minecraft.world.level.block.entity.ChestBlockEntity
import net.minecraft.world.level.block.state.BlockState
import net.minecraft.world.level.block.state.properties.RailShape
import net.minecraft.world.level.chunk.ChunkAccess
import net.minecraft.world.level.chunk.LevelChunkSection

import ru.renvovia.mmorpg.Morpg

object AbandonedMine {

    /**
     * Direction tables indexed 0..3 as north, east, south, west, matching DIR_MC; a step in
     * direction d moves (DIR_X[d], DIR_Z[d]), and (dir + 1) and 3 turns to the next entry
     * clockwise seen from above.
     */
    val DIR_X = intArrayOf(0, 1, 0, -1)
    val DIR_Z = intArrayOf(-1, 0, 1, 0)
    private val DIR_MC = arrayOf(Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST)

    /**
     * Integer halves give 2 and 1: the timber frame sits two blocks from the shaft centre, and the
     * carved hollow spans one block either side of it.
     */
    const val SHAFT_OUTER = 5
    const val SHAFT_INNER = 3
    const val SHAFT_DEPTH_MIN = 40
    const val SHAFT_DEPTH_MAX = 70
    /**
     * Both spacings count up from bottomY: a plank ring every 4 blocks, a ladder landing every 6.
     */
    const val SHAFT_FRAME_EVERY = 4
    const val LADDER_LANDING_EVERY = 6

    const val MINE_LEVELS_MIN = 2
    const val MINE_LEVELS_MAX = 4
    const val MINE_DRIFTS_MIN = 3
    const val MINE_DRIFTS_MAX = 5
    const val MINE_HALLS_MIN = 2
    const val MINE_HALLS_MAX = 4

    const val DRIFT_LEN_MIN = 30
    const val DRIFT_LEN_MAX = 60
    const val DRIFT_TIMBER_EVERY = 5
    const val DRIFT_LANTERN_EVERY = 10
    const val HALL_SIZE = 7
    const val HALL_HEIGHT = 4
    /**
     * Thresholds compared against mineUnit values in [0, 1): 20% of log positions decay, and 15%
     * of the cells checked for webs get one.
     */
    const val LOG_DECAY = 0.20
    const val COBWEB_CHANCE = 0.15
    const val BRIDGE_SUPPORT_EVERY = 6

    private val AIR = Blocks.f_50627_.m_49966_()
    private val PLANK = Blocks.f_50705_.m_49966_()
    private val LOG = Blocks.f_49999_.m_49966_()
    private val FENCE = Blocks.f_50132_.m_49966_()
    private val GRAVEL = Blocks.f_49994_.m_49966_()
    private val COBBLE = Blocks.f_50652_.m_49966_()
    private val COBWEB = Blocks.f_50033_.m_49966_()

    private val LANTERN_SIT: BlockState = Blocks.f_50681_.m_49966_()

    /**
     * LANTERN_HANG is LANTERN_SIT with the LanternBlock f_153459_ property set true; drifts hang
     * it under a plank, halls stand LANTERN_SIT on post tops.
     */
    private val LANTERN_HANG: BlockState =
        Blocks.f_50681_.m_49966_().m_61124_(LanternBlock.f_153459_, true)

    private val RAIL_NS: BlockState =
        Blocks.f_50156_.m_49966_().m_61124_(RailBlock.f_55392_, RailShape.NORTH_SOUTH)

    private val RAIL_EW: BlockState =
        Blocks.f_50156_.m_49966_().m_61124_(RailBlock.f_55392_, RailShape.EAST_WEST)

    private val CHEST_NORTH: BlockState =
        Blocks.f_50087_.m_49966_().m_61124_(ChestBlock.f_51478_, Direction.NORTH)

    /**
     * Whole mine plan in world coordinates: shaft centre (sx, sz), vertical extent bottomY..topY,
     * the ladder side as a direction index, level floor heights, drifts and halls; hash is the
     * plan hash, reused for per-block rolls.
     */
    class MineLayout(
        val hash: Long,
        val sx: Int,
        val sz: Int,
        val topY: Int,
        val bottomY: Int,
        val ladderDir: Int,
        val levels: IntArray,
        val drifts: List<MineDrift>,
        val halls: List<MineHall>
    ) {
        val depth: Int get() = topY - bottomY

        // Tests whether any part of the mine can touch the chunk whose minimum corner is (x0, z0):
        // the shaft frame at ±2, each drift's start-to-end box widened by 2, and each hall's box
        // widened by 1. These margins are at least as wide as every carve and place pass, so a
        // false result lets build skip the chunk outright.
        fun hitsChunk(x0: Int, z0: Int): Boolean {
            if (overlaps(sx - 2, sx + 2, sz - 2, sz + 2, x0, z0)) return true
            for (d in drifts) {
                val ex = d.endX
                val ez = d.endZ
                val minX = minOf(d.startX, ex) - 2
                val maxX = maxOf(d.startX, ex) + 2
                val minZ = minOf(d.startZ, ez) - 2
                val maxZ = maxOf(d.startZ, ez) + 2
                if (overlaps(minX, maxX, minZ, maxZ, x0, z0)) return true
            }
            for (h in halls) {
                // HALL_SIZE / 2 is 3, so a hall centred at ox is tested over ox - 4..ox + 4.
                if (overlaps(h.ox - HALL_SIZE / 2 - 1, h.ox + HALL_SIZE / 2 + 1,
                        h.oz - HALL_SIZE / 2 - 1, h.oz + HALL_SIZE / 2 + 1, x0, z0)) return true
            }
            return false
        }
    }

    /**
     * One straight tunnel leaving the shaft in direction dir with its floor at floorY; along
     * counts cells from (startX, startZ), and gap0 and gap1 are rail-free cells, with gap1 = -1
     * when there is only one gap.
     */
    class MineDrift(
        val index: Int,
        val dir: Int,
        val floorY: Int,
        val length: Int,
        val startX: Int,
        val startZ: Int,
        val collapsed: Boolean,
        val collapseLen: Int,
        val gap0: Int,
        val gap1: Int,
        val isCaveExit: Boolean
    ) {
        /**
         * The last cell is length - 1 steps out; e.g. start (10, 0), dir 1 and length 30 give endX
         * 39, endZ 0.
         */
        val endX: Int get() = startX + DIR_X[dir] * (length - 1)
        val endZ: Int get() = startZ + DIR_Z[dir] * (length - 1)

        fun xAt(along: Int): Int = startX + DIR_X[dir] * along
        fun zAt(along: Int): Int = startZ + DIR_Z[dir] * along
    }

    /**
     * Side room beside drift driftIndex, opened at cell along on side -1 or +1; (ox, oz) is its
     * centre and chestDx, chestDz each lie in -1..1.
     */
    class MineHall(
        val index: Int,
        val driftIndex: Int,
        val along: Int,
        val side: Int,
        val ox: Int,
        val oz: Int,
        val floorY: Int,
        val chestDx: Int,
        val chestDz: Int
    ) {
        /**
         * chestY is one above floorY, the layer resting on the plank floor that placeHalls lays at
         * floorY.
         */
        val chestX: Int get() = ox + chestDx
        val chestZ: Int get() = oz + chestDz
        val chestY: Int get() = floorY + 1
    }

    /**
     * lavaAt and surfaceAt take chunk-local columns 0..15; lavaAt's Int.MIN_VALUE means the column
     * has no lava height, and guard is the number of blocks kept between the mine and the surface.
     */
    fun build(
        chunk: ChunkAccess,
        chunkPos: ChunkPos,
        planHash: Long,
        cavernCx: Int,
        cavernCz: Int,
        enabled: Boolean,
        lavaAt: (Int, Int) -> Int,
        surfaceAt: (Int, Int) -> Int,
        guard: Int
    ) {
        if (!enabled) return
        val layout = layoutOf(planHash, cavernCx, cavernCz)
        val x0 = chunkPos.m_45604_()
        val z0 = chunkPos.m_45605_()
        if (!layout.hitsChunk(x0, z0)) return

        val w = MineWorld(chunk, x0, z0, lavaAt, surfaceAt, guard)

        // All carving finishes before any placement, so the place passes see the finished hollow:
        // hasSupport in placeDecor, the isAirHere test under hall floors and needsBridge all read
        // the carved result.
        w.carveShaft(layout)
        w.carveDrifts(layout)
        w.carveHalls(layout)

        // placeHalls runs last, so where a hall's edge row overlaps a drift's side cells, its
        // floor planks at floorY replace the drift's logs, gravel or rubble there.
        w.placeShaft(layout)
        w.placeDrifts(layout)
        w.placeHalls(layout)
    }

    /**
     * Every choice comes from minePick with its own salt, so the same (planHash, cx, cz) always
     * yields the same layout. The shaft centre lands within 8 blocks of the cavern centre on each
     * axis (a pick of 0..16 minus 8).
     */
    fun layoutOf(planHash: Long, cx: Int, cz: Int): MineLayout {
        val sx = cx + minePick(planHash, 0xD101, 0, 17) - 8
        val sz = cz + minePick(planHash, 0xD102, 0, 17) - 8
        // topY is 10..17 and depth 42..66, so the first clamps leave depth as it is; bottomY then
        // ranges from -56 to -25.
        var topY = 10 + minePick(planHash, 0xD110, 0, 8)
        var depth = 42 + minePick(planHash, 0xD111, 0, 25)
        if (depth < SHAFT_DEPTH_MIN) depth = SHAFT_DEPTH_MIN
        if (depth > SHAFT_DEPTH_MAX) depth = SHAFT_DEPTH_MAX
        var bottomY = topY - depth
        // Floor limit: topY 10 with depth 66 gives bottomY -56, which is raised to -54, and depth
        // becomes 64.
        if (bottomY < -54) {
            bottomY = -54
            depth = topY - bottomY
        }
        // After the floor clamp, depth is kept within 40..70: a short shaft is lengthened by
        // raising topY, and a long one is shortened by raising bottomY.
        if (depth < SHAFT_DEPTH_MIN) {
            topY = bottomY + SHAFT_DEPTH_MIN
            depth = SHAFT_DEPTH_MIN
        }
        if (depth > SHAFT_DEPTH_MAX) {
            bottomY = topY - SHAFT_DEPTH_MAX
            depth = SHAFT_DEPTH_MAX
        }
        // ladderDir indexes DIR_X and DIR_Z; the counts below come out as 2..4 levels, 3..5 drifts
        // and 2..4 halls.
        val ladderDir = minePick(planHash, 0xD120, 0, 4)
        val nLevels = MINE_LEVELS_MIN + minePick(planHash, 0xD130, 0, MINE_LEVELS_MAX - MINE_LEVELS_MIN + 1)
        val nDrifts = MINE_DRIFTS_MIN + minePick(planHash, 0xD131, 0, MINE_DRIFTS_MAX - MINE_DRIFTS_MIN + 1)
        val nHalls = MINE_HALLS_MIN + minePick(planHash, 0xD132, 0, MINE_HALLS_MAX - MINE_HALLS_MIN + 1)

        // Mine levels are spread evenly between the shaft bottom and top
        val yMin = bottomY + 4
        // Levels sit at least 4 above the shaft bottom and 8 below its top; e.g. topY 12, bottomY
        // -30 and three levels give yMin -26, yMax 4, span 30, so floors at -26, -11 and 4.
        val yMax = topY - 8
        val span = if (yMax > yMin) yMax - yMin else 1
        val levels = IntArray(nLevels)
        for (i in 0 until nLevels) {
            levels[i] = if (nLevels <= 1) yMin else yMin + (span * i) / (nLevels - 1)
        }

        // Each (level, direction) pair is taken by at most one drift while free directions remain
        val used = HashSet<Int>(nDrifts * 2)
        val drifts = ArrayList<MineDrift>(nDrifts)
        for (i in 0 until nDrifts) {
            // Drifts are dealt to levels in turn, so drift 0 always takes the lowest level. With
            // at most five drifts over at least two levels, no level gets more than three, so the
            // rotation below always finds a free heading and no two drifts on one level share one.
            val levelIdx = i % nLevels
            var dir = minePick(planHash, 0xD200, i.toLong(), 4)
            var tries = 0
            // A taken heading is turned clockwise one step at a time; the key dir + levelIdx * 4
            // is distinct for every (level, direction) pair.
            while (tries < 4 && used.contains(dir + levelIdx * 4)) {
                dir = (dir + 1) and 3
                tries++
            }
            used.add(dir + levelIdx * 4)

            val floorY = levels[levelIdx]
            val length = DRIFT_LEN_MIN + minePick(planHash, 0xD210, i.toLong(),
                DRIFT_LEN_MAX - DRIFT_LEN_MIN + 1)
            val dx = DIR_X[dir]
            val dz = DIR_Z[dir]
            // Drifts start 3 blocks from the shaft centre, one beyond the frame wall at 2;
            // carveDrifts also cuts cell along = -1, which opens the doorway through that wall.
            val startX = sx + dx * (SHAFT_OUTER / 2 + 1)
            val startZ = sz + dz * (SHAFT_OUTER / 2 + 1)

            val isCaveExit = i == 0
            // Drift 0, the cave exit, never collapses; any other drift collapses when its pick out
            // of 5 is 0, and then its last 5..8 cells are rubble.
            val collapsed = if (isCaveExit) false
            else minePick(planHash, 0xD220, i.toLong(), 5) == 0
            val collapseLen = if (collapsed) 5 + minePick(planHash, 0xD221, i.toLong(), 4) else 0
            val nGaps = 1 + minePick(planHash, 0xD230, i.toLong(), 2)
            // length is at least 30, so gapSpan is length - 16 and gap0 falls in 8..length - 9;
            // e.g. length 30 gives gap0 in 8..21. A second gap, when chosen, is the next cell,
            // capped at length - 3.
            val gapSpan = if (length > 18) length - 16 else 1
            val gap0 = 8 + minePick(planHash, 0xD231, i.toLong(), gapSpan)
            val gap1 = if (nGaps == 2) (gap0 + 1).coerceAtMost(length - 3) else -1

            drifts.add(
                MineDrift(i, dir, floorY, length, startX, startZ, collapsed, collapseLen,
                    gap0, gap1, isCaveExit)
            )
        }

        val halls = ArrayList<MineHall>(nHalls)
        for (i in 0 until nHalls) {
            // Each hall picks its drift on its own, so several halls may share one drift and some
            // drifts get none.
            val di = minePick(planHash, 0xD300, i.toLong(), nDrifts)
            val drift = drifts[di]
            val reserved = if (drift.collapsed) drift.collapseLen else 0
            // Keeps the hall opening 6 cells short of any rubble, with 10 as the lowest bound.
            // E.g. length 30 collapsed over 6 cells gives maxAlong 18, so along becomes 8 plus a
            // pick of 0..10, i.e. 8..18, ending before the rubble that starts at 24.
            val maxAlong = (drift.length - reserved - 6).coerceAtLeast(10)
            val along = 8 + minePick(planHash, 0xD310, i.toLong(), (maxAlong - 7).coerceAtLeast(1))
            val side = if (minePick(planHash, 0xD320, i.toLong(), 2) == 0) -1 else 1
            // (px, pz) is the drift heading turned by a right angle and flipped by side; for dir 0
            // (z - 1) with side 1 it is (1, 0). The centre sits 4 out, so the 7-wide room spans
            // offsets 1..7 from the drift axis and its near row meets the drift's side cells.
            val px = -DIR_Z[drift.dir] * side
            val pz = DIR_X[drift.dir] * side
            val ax = drift.startX + DIR_X[drift.dir] * along
            val az = drift.startZ + DIR_Z[drift.dir] * along
            val ox = ax + px * (HALL_SIZE / 2 + 1)
            val oz = az + pz * (HALL_SIZE / 2 + 1)
            // The chest lands on one of the 3 by 3 cells around the hall centre.
            val chestDx = minePick(planHash, 0xD330, i.toLong(), 3) - 1
            val chestDz = minePick(planHash, 0xD331, i.toLong(), 3) - 1
            halls.add(
                MineHall(i, di, along, side, ox, oz, drift.floorY, chestDx, chestDz)
            )
        }

        return MineLayout(planHash, sx, sz, topY, bottomY, ladderDir, levels, drifts, halls)
    }

    // Deterministic 64-bit mix of plan hash, salt and key
    fun mineHash(planHash: Long, salt: Long, key: Long): Long {
        // Starts from the plan hash xor-ed with salt and key, each scaled by a fixed constant,
        // then runs two xor-shift-and-multiply rounds and a last xor-shift, so a change in any
        // input spreads across all 64 bits.
        var n = planHash xor (salt * -7046029254386353131L) xor (key * -4417276706812531889L)
        n = (n xor (n ushr 30)) * -4658895280553007687L
        n = (n xor (n ushr 27)) * -7723592293110705685L
        return n xor (n ushr 31)
    }

    /**
     * Returns a value in 0 until n; the shift right by 11 leaves a non-negative number, so the
     * remainder is never negative. n of 0 or 1 returns 0 without hashing.
     */
    fun minePick(planHash: Long, salt: Long, key: Long, n: Int): Int {
        if (n <= 1) return 0
        val v = mineHash(planHash, salt, key)
        return ((v ushr 11) % n).toInt()
    }

    /**
     * Keeps 24 bits of the shifted hash and divides by 16777216 (2^24), giving a value in [0, 1)
     * in steps of 1/16777216.
     */
    fun mineUnit(planHash: Long, salt: Long, key: Long): Double {
        val v = mineHash(planHash, salt, key)
        return ((v ushr 11) and 0xFFFFFFL) / 16777216.0
    }

    /**
     * Folds a block position into one mineHash key by giving each axis its own weight.
     */
    fun pack(x: Int, y: Int, z: Int): Long {
        return x * 73471L + y * 19391L + z * 83431L
    }

    /**
     * Each roll kind uses its own salt, so decay, web-on-decay and cobweb decisions at one
     * position are separate draws.
     */
    fun logDecayed(planHash: Long, x: Int, y: Int, z: Int): Boolean =
        mineUnit(planHash, 0xD400, pack(x, y, z)) < LOG_DECAY

    fun decayIsWeb(planHash: Long, x: Int, y: Int, z: Int): Boolean =
        mineUnit(planHash, 0xD401, pack(x, y, z)) < 0.5

    fun cobwebAt(planHash: Long, x: Int, y: Int, z: Int): Boolean =
        mineUnit(planHash, 0xD600, pack(x, y, z)) < COBWEB_CHANCE

    /**
     * gap1 = -1 matches no cell, because placeDrifts only asks about along 0 and up.
     */
    fun railMissing(drift: MineDrift, along: Int): Boolean =
        along == drift.gap0 || along == drift.gap1

    /**
     * Writer scoped to one chunk: x0 and z0 are its minimum world corner, helpers take world x and
     * z unless the parameters are named lx and lz, and every write outside the chunk, outside minY
     * until maxY, or too near the surface is dropped.
     */
    private class MineWorld(
        private val chunk: ChunkAccess,
        private val x0: Int,
        private val z0: Int,
        private val lavaAt: (Int, Int) -> Int,
        private val surfaceAt: (Int, Int) -> Int,
        private val guard: Int
    ) {
        private val minY = chunk.m_141937_()
        private val maxY = chunk.m_151558_()
        /**
         * The thread's shared mutable position, reused for every block write this object makes.
         */
        private val pos = TMP.get()

        /**
         * Only the 3 by 3 hollow is tested against the chunk here; placeShaft tests the wider
         * frame on its own.
         */
        fun carveShaft(layout: MineLayout) {
            if (!overlaps(layout.sx - 1, layout.sx + 1, layout.sz - 1, layout.sz + 1, x0, z0))
                return
            // Carves bottomY through topY inclusive, so the top collar placed later rings an open
            // column.
            for (y in layout.bottomY..layout.topY) {
                for (dx in -SHAFT_INNER / 2..SHAFT_INNER / 2)
                    for (dz in -SHAFT_INNER / 2..SHAFT_INNER / 2)
                        carveIfSolid(layout.sx + dx, y, layout.sz + dz)
            }
        }

        fun carveDrifts(layout: MineLayout) {
            for (d in layout.drifts) {
                val ex = d.endX
                val ez = d.endZ
                val minX = minOf(d.startX, ex) - 1
                val maxX = maxOf(d.startX, ex) + 1
                val minZ = minOf(d.startZ, ez) - 1
                val maxZ = maxOf(d.startZ, ez) + 1
                if (!overlaps(minX, maxX, minZ, maxZ, x0, z0)) continue
                val px = -DIR_Z[d.dir]
                val pz = DIR_X[d.dir]
                // Starts at along = -1 to cut through the frame wall; each cell is 3 wide across
                // the drift and 3 high from floorY, and placeDrifts later refills floorY itself
                // with planks.
                for (along in -1 until d.length) {
                    val ax = d.xAt(along)
                    val az = d.zAt(along)
                    for (s in -1..1) {
                        val wx = ax + px * s
                        val wz = az + pz * s
                        for (dy in 0..2) {
                            carveIfSolid(wx, d.floorY + dy, wz)
                        }
                    }
                }
            }
        }

        fun carveHalls(layout: MineLayout) {
            val sIn = HALL_SIZE / 2
            for (h in layout.halls) {
                val minX = h.ox - sIn
                val maxX = h.ox + sIn
                val minZ = h.oz - sIn
                val maxZ = h.oz + sIn
                if (!overlaps(minX, maxX, minZ, maxZ, x0, z0)) continue
                for (dx in -sIn..sIn)
                    for (dz in -sIn..sIn)
                        for (dy in 0 until HALL_HEIGHT)
                            carveIfSolid(h.ox + dx, h.floorY + dy, h.oz + dz)
                // Passage from the drift into the hall
                val drift = layout.drifts[h.driftIndex]
                // Same perpendicular as in layoutOf, so the strip below runs from the drift axis
                // toward the hall centre.
                val px = -DIR_Z[drift.dir] * h.side
                val pz = DIR_X[drift.dir] * h.side
                val ax = drift.xAt(h.along)
                val az = drift.zAt(h.along)
                // Steps 1..3 go sideways from the drift axis; the (-pz, px) offset points along
                // the drift's own heading, which makes the strip 3 wide and 3 high.
                for (step in 1..sIn) {
                    val wx = ax + px * step
                    val wz = az + pz * step
                    for (s in -1..1) {
                        val sx = wx + (-pz) * s
                        val sz = wz + px * s
                        for (dy in 0..2) carveIfSolid(sx, h.floorY + dy, sz)
                    }
                }
            }
        }

        /**
         * Tests the full 5 by 5 frame, wider than carveShaft's check.
         */
        fun placeShaft(layout: MineLayout) {
            if (!overlaps(layout.sx - SHAFT_OUTER / 2, layout.sx + SHAFT_OUTER / 2,
                    layout.sz - SHAFT_OUTER / 2, layout.sz + SHAFT_OUTER / 2, x0, z0))
                return
            val half = SHAFT_OUTER / 2
            val lx = DIR_X[layout.ladderDir]
            val lz = DIR_Z[layout.ladderDir]
            val ladderFacing = DIR_MC[layout.ladderDir].m_122424_()
            val ladder = Blocks.f_50155_.m_49966_().m_61124_(LadderBlock.f_54337_, ladderFacing)
            // Four corner posts run the full height, each block rolling its own decay; a plain LOG
            // column that never decays stands mid-wall on the ladder side.
            for (y in layout.bottomY..layout.topY) {
                placeLogOrDecay(layout.hash, layout.sx - half, y, layout.sz - half)
                placeLogOrDecay(layout.hash, layout.sx + half, y, layout.sz - half)
                placeLogOrDecay(layout.hash, layout.sx - half, y, layout.sz + half)
                placeLogOrDecay(layout.hash, layout.sx + half, y, layout.sz + half)
                // This column sits two out toward ladderDir, right behind the ladder placed one
                // out on the same side.
                val cx = layout.sx + lx * half
                val cz = layout.sz + lz * half
                placeStructure(cx, y, cz, LOG)
            }
            // Rings start at bottomY (e.g. bottomY -30 gives -30, -26, -22, ...); planks fill the
            // outer ring except the corners, which hold posts, and this includes the mid-wall log
            // cell, which becomes plank at those heights. The interior is skipped so the shaft
            // stays open.
            for (y in layout.bottomY..layout.topY) {
                if ((y - layout.bottomY) % SHAFT_FRAME_EVERY != 0) continue
                for (dx in -half..half) {
                    for (dz in -half..half) {
                        if ((dx in -half + 1..half - 1 && dz in -half + 1..half - 1) ||
                            (abs(dx) == half && abs(dz) == half)) continue
                        placeStructure(layout.sx + dx, y, layout.sz + dz, PLANK)
                    }
                }
            }
            // Ladders go through placeDecor, so each rung needs a solid neighbour by hasSupport or
            // a hold by ladderHeld; otherwise that rung is skipped.
            for (y in layout.bottomY..layout.topY) {
                val x = layout.sx + lx
                val z = layout.sz + lz
                placeDecor(x, y, z, ladder)
            }
            // Landings start 6 above the bottom and stop below topY: three planks across the inner
            // column on the side away from the ladder. E.g. ladderDir 1 puts them at x = sx - 1, z
            // = sz - 1..sz + 1.
            for (y in (layout.bottomY + LADDER_LANDING_EVERY) until layout.topY step LADDER_LANDING_EVERY) {
                val ox = -lx
                val oz = -lz
                placeStructure(layout.sx + ox, y, layout.sz + oz, PLANK)
                placeStructure(layout.sx + ox + lz, y, layout.sz + oz - lx, PLANK)
                placeStructure(layout.sx + ox - lz, y, layout.sz + oz + lx, PLANK)
            }
            // Top collar: planks on the outer ring at topY, each with a fence above; every cell
            // that gets past the interior check is on the ring, so all of them get a fence.
            for (dx in -half..half) {
                for (dz in -half..half) {
                    if (dx in -half + 1..half - 1 && dz in -half + 1..half - 1) continue
                    placeStructure(layout.sx + dx, layout.topY, layout.sz + dz, PLANK)
                    if (abs(dx) == half || abs(dz) == half) {
                        placeDecor(layout.sx + dx, layout.topY + 1, layout.sz + dz, FENCE)
                    }
                }
            }
            // One plank caps the centre of the shaft floor.
            placeStructure(layout.sx, layout.bottomY, layout.sz, PLANK)
        }

        fun placeDrifts(layout: MineLayout) {
            for (d in layout.drifts) {
                val ex = d.endX
                val ez = d.endZ
                val minX = minOf(d.startX, ex) - 2
                val maxX = maxOf(d.startX, ex) + 2
                val minZ = minOf(d.startZ, ez) - 2
                val maxZ = maxOf(d.startZ, ez) + 2
                if (!overlaps(minX, maxX, minZ, maxZ, x0, z0)) continue
                val px = -DIR_Z[d.dir]
                val pz = DIR_X[d.dir]
                // Directions 0 and 2 move along z and take RAIL_NS; 1 and 3 move along x and take
                // RAIL_EW.
                val rail = if (d.dir == 0 || d.dir == 2) RAIL_NS else RAIL_EW
                for (along in 0 until d.length) {
                    val ax = d.xAt(along)
                    val az = d.zAt(along)
                    // A cell is bridged when its floor is 1..3 above the column's lava height, or
                    // when the block under the floor passes isAirHere's test or is the lava block;
                    // bridges get side fences and, at intervals, pillars.
                    val overLava = isOverLava(ax, d.floorY, az)
                    val bridge = overLava || needsBridge(ax, d.floorY, az)
                    // Pillars go only on bridged cells whose along is a multiple of 6; a bridge
                    // over along 7..14 gets them only at 12.
                    if (bridge && along % BRIDGE_SUPPORT_EVERY == 0) {
                        dropSupport(ax, d.floorY, az)
                        dropSupport(ax + px, d.floorY, az + pz)
                        dropSupport(ax - px, d.floorY, az - pz)
                    }
                    // Later writes to the same cell win, since placeStructure overwrites whatever
                    // it does not reject; timbers, rubble and stray gravel below all replace these
                    // floor planks.
                    placeStructure(ax - px, d.floorY, az - pz, PLANK)
                    placeStructure(ax, d.floorY, az, PLANK)
                    placeStructure(ax + px, d.floorY, az + pz, PLANK)
                    if (bridge) {
                        placeDecor(ax - px, d.floorY + 1, az - pz, FENCE)
                        placeDecor(ax + px, d.floorY + 1, az + pz, FENCE)
                    }
                    // Every 5th cell (along 0, 5, 10, ...) gets a frame: log posts on both sides
                    // from floorY to floorY + 2, each rolling decay, and a plank beam across at
                    // floorY + 2; 35% of frames add a fence on the ax - px side.
                    val timber = along % DRIFT_TIMBER_EVERY == 0
                    if (timber) {
                        placeLogOrDecay(layout.hash, ax - px, d.floorY, az - pz)
                        placeLogOrDecay(layout.hash, ax - px, d.floorY + 1, az - pz)
                        placeLogOrDecay(layout.hash, ax - px, d.floorY + 2, az - pz)
                        placeLogOrDecay(layout.hash, ax + px, d.floorY, az + pz)
                        placeLogOrDecay(layout.hash, ax + px, d.floorY + 1, az + pz)
                        placeLogOrDecay(layout.hash, ax + px, d.floorY + 2, az + pz)
                        placeStructure(ax - px, d.floorY + 2, az - pz, PLANK)
                        placeStructure(ax, d.floorY + 2, az, PLANK)
                        placeStructure(ax + px, d.floorY + 2, az + pz, PLANK)
                        if (mineUnit(layout.hash, 0xD650, pack(ax, d.floorY, az)) < 0.35) {
                            placeDecor(ax - px, d.floorY + 1, az - pz, FENCE)
                        }
                    }
                    // Rubble covers the last collapseLen cells; e.g. length 40 with collapseLen 6
                    // covers along 34..39.
                    val inCollapse = d.collapsed && along >= d.length - d.collapseLen
                    if (inCollapse) {
                        // Alternates by the parity of along + index: drift 1 at along 35 gives 36,
                        // even, so GRAVEL.
                        val pile = if ((along + d.index) and 1 == 0) GRAVEL else COBBLE
                        placeStructure(ax - px, d.floorY, az - pz, pile)
                        placeStructure(ax + px, d.floorY, az + pz, pile)
                        placeStructure(ax - px, d.floorY + 2, az - pz, pile)
                        placeStructure(ax + px, d.floorY + 2, az + pz, pile)
                        placeStructure(ax, d.floorY + 2, az, pile)
                    }
                    // Rails sit at floorY + 1 on the planks and, like all decor, need support.
                    if (!railMissing(d, along)) {
                        placeDecor(ax, d.floorY + 1, az, rail)
                    }
                    // Lanterns every 10 cells from along 10; the plank at floorY + 3 is the block
                    // above that lets hasSupport accept the hanging lantern.
                    if (along > 0 && along % DRIFT_LANTERN_EVERY == 0) {
                        placeStructure(ax, d.floorY + 3, az, PLANK)
                        placeDecor(ax, d.floorY + 2, az, LANTERN_HANG)
                    }
                    // Web rolls are keyed by the block's own world position, so a block shared by
                    // two runs always decides the same way.
                    if (cobwebAt(layout.hash, ax - px, d.floorY + 2, az - pz)) {
                        placeDecor(ax - px, d.floorY + 2, az - pz, COBWEB)
                    }
                    if (cobwebAt(layout.hash, ax + px, d.floorY + 2, az + pz)) {
                        placeDecor(ax + px, d.floorY + 2, az + pz, COBWEB)
                    }
                    // A 1-in-18 roll per cell swaps the ax - px floor plank for gravel, never
                    // inside the rubble.
                    if (!inCollapse && minePick(layout.hash, 0xD710, pack(ax, d.floorY, az), 18) == 0) {
                        placeStructure(ax - px, d.floorY, az - pz, GRAVEL)
                    }
                }
            }
        }

        /**
         * Per hall: posts at the four corners for the full height, a plank floor with gaps below
         * it filled, ceiling-corner webs, two lanterns, a two-plank table, then the chest.
         */
        fun placeHalls(layout: MineLayout) {
            val sIn = HALL_SIZE / 2
            for (h in layout.halls) {
                val minX = h.ox - sIn
                val maxX = h.ox + sIn
                val minZ = h.oz - sIn
                val maxZ = h.oz + sIn
                if (!overlaps(minX, maxX, minZ, maxZ, x0, z0)) continue
                for (cx in intArrayOf(-sIn, sIn))
                    for (cz in intArrayOf(-sIn, sIn))
                        for (y in h.floorY until h.floorY + HALL_HEIGHT)
                            placeLogOrDecay(layout.hash, h.ox + cx, y, h.oz + cz)
                for (dx in -sIn..sIn)
                    for (dz in -sIn..sIn) {
                        // The layer under the floor is filled only where isAirHere or isLavaHere
                        // finds a gap, so solid ground under the hall stays as it was.
                        if (isAirHere(h.ox + dx, h.floorY - 1, h.oz + dz) ||
                            isLavaHere(h.ox + dx, h.floorY - 1, h.oz + dz)) {
                            placeStructure(h.ox + dx, h.floorY - 1, h.oz + dz, PLANK)
                        }
                        placeStructure(h.ox + dx, h.floorY, h.oz + dz, PLANK)
                    }
                // Webs are rolled at the top layer (floorY + 3) of each corner post, the cell a
                // decayed post may already have turned into a web or gap.
                cobwebCorner(layout.hash, h.ox - sIn, h.floorY + HALL_HEIGHT - 1, h.oz - sIn)
                cobwebCorner(layout.hash, h.ox + sIn, h.floorY + HALL_HEIGHT - 1, h.oz - sIn)
                cobwebCorner(layout.hash, h.ox - sIn, h.floorY + HALL_HEIGHT - 1, h.oz + sIn)
                cobwebCorner(layout.hash, h.ox + sIn, h.floorY + HALL_HEIGHT - 1, h.oz + sIn)
                // Lanterns stand one above the room on two diagonal post tops; placeDecor skips
                // one when its post top has decayed and no other neighbour gives support.
                placeDecor(h.ox - sIn, h.floorY + HALL_HEIGHT, h.oz - sIn, LANTERN_SIT)
                placeDecor(h.ox + sIn, h.floorY + HALL_HEIGHT, h.oz + sIn, LANTERN_SIT)
                // The table is two planks at floorY + 1, at (ox + 1, oz + 1) and (ox + 2, oz + 1);
                // a chest rolled at offset (1, 1) lands on the first plank's cell and replaces it.
                val tx = h.ox + 1
                val tz = h.oz + 1
                placeStructure(tx, h.floorY + 1, tz, PLANK)
                placeStructure(tx + 1, h.floorY + 1, tz, PLANK)
                placeChest(layout.hash, h.chestX, h.chestY, h.chestZ)
            }
        }

        private fun cobwebCorner(hash: Long, x: Int, y: Int, z: Int) {
            if (cobwebAt(hash, x, y, z)) placeDecor(x, y, z, COBWEB)
        }

        /**
         * About 20% of positions decay: half of those become a cobweb, the rest are carved,
         * leaving a gap in the post; e.g. rolls of 0.13 then 0.7 carve. The carve only removes
         * blocks canCarve accepts, so anything else at that spot stays.
         */
        private fun placeLogOrDecay(hash: Long, x: Int, y: Int, z: Int) {
            if (logDecayed(hash, x, y, z)) {
                if (decayIsWeb(hash, x, y, z)) placeDecor(x, y, z, COBWEB) else carveIfSolid(x, y, z)
            } else {
                placeStructure(x, y, z, LOG)
            }
        }

        // Builds a pillar downwards until it meets a solid, dry block
        private fun dropSupport(wx: Int, floorY: Int, wz: Int) {
            // Starts one under the floor and goes down at most 24 blocks while above minY; it
            // stops outside the chunk, at lava, in a missing section, or at the first block the
            // test below treats as ground.
            var y = floorY - 1
            var steps = 0
            while (steps < 24 && y > minY) {
                if (!inChunk(wx, wz)) return
                if (isLavaHere(wx, y, wz)) return
                val st = stateAt(wx, y, wz) ?: return
                if (!st.m_60795_() && st.m_60819_().m_76178_() && !st.m_60713_(Blocks.f_49991_)) return
                // From the top the pillar reads LOG, LOG, FENCE, repeating, since steps 2, 5, 8,
                // ... use FENCE.
                placeStructure(wx, y, wz, if (steps % 3 == 2) FENCE else LOG)
                y--
                steps++
            }
        }

        /**
         * Same range, surface and isProtected checks as other writes, plus hasSupport; the chest
         * gets its facing from chestFacing, and a new ChestBlockEntity is attached with
         * Morpg.mod("chests/darkwood_mine") and a seed from mineHash of its position, so one chest
         * position always gets the same seed.
         */
        private fun placeChest(hash: Long, x: Int, y: Int, z: Int) {
            if (!inChunk(x, z) || y < minY || y >= maxY) return
            if (!belowSurface(x, y, z)) return
            val lx = x - x0
            val lz = z - z0
            val cur = stateAtLocal(lx, y, lz) ?: return
            if (isProtected(cur)) return
            if (!hasSupport(lx, y, lz)) return
            val chestPos = BlockPos(x, y, z)
            val facing = chestFacing(x, y, z)
            val state = CHEST_NORTH.m_61124_(ChestBlock.f_51478_, facing)
            chunk.m_6978_(chestPos, state, false)
            val be = ChestBlockEntity(chestPos, state)
            val seed = mineHash(hash, 0xD701, chestPos.m_121878_())
            be.m_59626_(Morpg.mod("chests/darkwood_mine"), seed)
            chunk.m_142169_(be)
        }

        /**
         * Takes the first of north, east, south, west whose neighbour lies in the chunk and passes
         * the same test as isAirHere; NORTH when none does.
         */
        private fun chestFacing(wx: Int, y: Int, wz: Int): Direction {
            for (dir in arrayOf(Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST)) {
                val nx = wx + dir.m_122429_()
                val nz = wz + dir.m_122431_()
                if (inChunk(nx, nz)) {
                    val st = stateAt(nx, y, nz)
                    if (st != null && st.m_60795_()) return dir
                }
            }
            return Direction.NORTH
        }

        /**
         * Skips cells outside the chunk or height range, too near the surface, refused by
         * canCarve, with lava in any of the 4 blocks above, or with lava beside it inside the
         * chunk, so tunnels never open under or next to lava in this chunk.
         */
        fun carveIfSolid(wx: Int, y: Int, wz: Int) {
            if (!inChunk(wx, wz) || y < minY || y >= maxY) return
            if (!belowSurface(wx, y, wz)) return
            val lx = wx - x0
            val lz = wz - z0
            val st = stateAtLocal(lx, y, lz) ?: return
            if (!canCarve(st)) return
            if (lavaWithin(lx, y, lz) || sideLava(lx, y, lz)) return
            chunk.m_6978_(pos.m_122178_(wx, y, wz), AIR, false)
        }

        /**
         * Writes regardless of support, which is why floors, beams and posts use it; it only
         * refuses isProtected blocks, the lava and f_49990_ blocks, states whose m_60819_ fails
         * m_76178_, and states passing m_155947_.
         */
        private fun placeStructure(wx: Int, y: Int, wz: Int, state: BlockState) {
            if (!inChunk(wx, wz) || y < minY || y >= maxY) return
            if (!belowSurface(wx, y, wz)) return
            val lx = wx - x0
            val lz = wz - z0
            val cur = stateAtLocal(lx, y, lz) ?: return
            if (isProtected(cur)) return
            if (cur.m_60713_(Blocks.f_49991_) || cur.m_60713_(Blocks.f_49990_) || !cur.m_60819_().m_76178_()) return
            if (cur.m_155947_()) return
            chunk.m_6978_(pos.m_122178_(wx, y, wz), state, false)
        }

        /**
         * Same refusals as placeStructure plus a support need, used for rails, fences, lanterns,
         * cobwebs and ladders; nothing is placed without a solid neighbour by hasSupport or, for a
         * ladder, a hold by ladderHeld.
         */
        private fun placeDecor(wx: Int, y: Int, wz: Int, state: BlockState) {
            if (!inChunk(wx, wz) || y < minY || y >= maxY) return
            if (!belowSurface(wx, y, wz)) return
            val lx = wx - x0
            val lz = wz - z0
            val cur = stateAtLocal(lx, y, lz) ?: return
            if (isProtected(cur)) return
            if (cur.m_60713_(Blocks.f_49991_) || cur.m_60713_(Blocks.f_49990_) || !cur.m_60819_().m_76178_()) return
            if (cur.m_155947_()) return
            if (!hasSupport(lx, y, lz) && !ladderHeld(state, lx, y, lz)) return
            chunk.m_6978_(pos.m_122178_(wx, y, wz), state, false)
        }

        // A ladder holds on to the ladder below or to the block behind it; outside the chunk it is assumed held
        private fun ladderHeld(state: BlockState, lx: Int, y: Int, lz: Int): Boolean {
            // Only ladder states (the f_50155_ block) get this extra hold; anything else returns
            // false.
            if (!state.m_60713_(Blocks.f_50155_)) return false
            val below = stateAtLocal(lx, y - 1, lz)
            if (below != null && below.m_60713_(Blocks.f_50155_)) return true
            val facing = state.m_61143_(LadderBlock.f_54337_)
            val wx = lx - facing.m_122429_()
            val wz = lz - facing.m_122431_()
            // Coordinates here are local; the backing cell is one step against the ladder's
            // facing.
            if (wx in 0..15 && wz in 0..15) return isSolidSupport(wx, y, wz)
            return true
        }

        /**
         * Checks the four horizontal neighbours, skipping any outside 0..15, so only blocks in
         * this chunk count.
         */
        private fun sideLava(lx: Int, y: Int, lz: Int): Boolean {
            if (lx > 0 && isLava(lx - 1, y, lz)) return true
            if (lx < 15 && isLava(lx + 1, y, lz)) return true
            if (lz > 0 && isLava(lx, y, lz - 1)) return true
            if (lz < 15 && isLava(lx, y, lz + 1)) return true
            return false
        }

        private fun isLava(lx: Int, y: Int, lz: Int): Boolean {
            val st = stateAtLocal(lx, y, lz) ?: return false
            return st.m_60713_(Blocks.f_49991_)
        }

        /**
         * Looks 1..4 blocks up and returns false at the first missing section, e.g. near the top
         * of the world.
         */
        private fun lavaWithin(lx: Int, y: Int, lz: Int): Boolean {
            for (dy in 1..4) {
                val st = stateAtLocal(lx, y + dy, lz) ?: return false
                if (st.m_60713_(Blocks.f_49991_)) return true
            }
            return false
        }

        /**
         * Any of the six faces counts: below first, then the four sides, then above.
         */
        private fun hasSupport(lx: Int, y: Int, lz: Int): Boolean {
            if (isSolidSupport(lx, y - 1, lz)) return true
            if (isSolidSupport(lx + 1, y, lz)) return true
            if (isSolidSupport(lx - 1, y, lz)) return true
            if (isSolidSupport(lx, y, lz + 1)) return true
            if (isSolidSupport(lx, y, lz - 1)) return true
            if (isSolidSupport(lx, y + 1, lz)) return true
            return false
        }

        /**
         * A support must fail isAirHere's test, pass the fluid check, and be none of lava,
         * f_49990_, or the blocks this file uses for webs, rails, ladders, lanterns and fences, so
         * decor never anchors on other decor.
         */
        private fun isSolidSupport(lx: Int, y: Int, lz: Int): Boolean {
            val st = stateAtLocal(lx, y, lz) ?: return false
            if (st.m_60795_()) return false
            if (!st.m_60819_().m_76178_()) return false
            if (st.m_60713_(Blocks.f_49991_) || st.m_60713_(Blocks.f_49990_)) return false
            if (st.m_60713_(Blocks.f_50033_) ||
                st.m_60713_(Blocks.f_50156_) ||
                st.m_60713_(Blocks.f_50155_) ||
                st.m_60713_(Blocks.f_50681_) ||
                st.m_60713_(Blocks.f_50132_)
            ) return false
            return true
        }

        // Keeps at least `guard` blocks between the mine and the terrain surface
        private fun belowSurface(wx: Int, y: Int, wz: Int): Boolean {
            val lx = wx - x0
            val lz = wz - z0
            // A column outside the chunk never counts as below the surface, so this check also
            // keeps writes inside the chunk.
            if (lx !in 0..15 || lz !in 0..15) return false
            val sfc = surfaceAt(lx, lz)
            // A surface below minY leaves no usable surface, so every height passes; otherwise
            // e.g. surface 64 with guard 8 admits y up to 56.
            if (sfc < minY) return true
            return y <= sfc - guard
        }

        private fun isOverLava(wx: Int, floorY: Int, wz: Int): Boolean {
            if (!inChunk(wx, wz)) return false
            val lava = lavaAt(wx - x0, wz - z0)
            // Int.MIN_VALUE marks a column without lava; otherwise the floor must be 1..3 above
            // the lava height, e.g. lava at 10 makes floors 11..13 bridges.
            return lava > Int.MIN_VALUE && floorY <= lava + 3 && floorY > lava
        }

        /**
         * Reads the block just under the floor; outside the chunk or in a missing section the
         * answer is false.
         */
        private fun needsBridge(wx: Int, floorY: Int, wz: Int): Boolean {
            if (!inChunk(wx, wz)) return false
            val below = stateAt(wx, floorY - 1, wz) ?: return false
            return below.m_60795_() || below.m_60713_(Blocks.f_49991_)
        }

        private fun isAirHere(wx: Int, y: Int, wz: Int): Boolean {
            val st = stateAt(wx, y, wz) ?: return false
            return st.m_60795_()
        }

        /**
         * Lava counts either by the column's lava height, for any y at or below it, or by the
         * block itself.
         */
        private fun isLavaHere(wx: Int, y: Int, wz: Int): Boolean {
            if (!inChunk(wx, wz)) return false
            val col = lavaAt(wx - x0, wz - z0)
            if (col > Int.MIN_VALUE && y <= col) return true
            val st = stateAt(wx, y, wz) ?: return false
            return st.m_60713_(Blocks.f_49991_)
        }

        private fun inChunk(wx: Int, wz: Int): Boolean =
            wx >= x0 && wx < x0 + 16 && wz >= z0 && wz < z0 + 16

        private fun stateAt(wx: Int, y: Int, wz: Int): BlockState? {
            if (!inChunk(wx, wz)) return null
            return stateAtLocal(wx - x0, y, wz - z0)
        }

        /**
         * y and 15 gives the height inside the section, also for negative y: -1 maps to 15 and -16
         * to 0.
         */
        private fun stateAtLocal(lx: Int, y: Int, lz: Int): BlockState? {
            if (lx !in 0..15 || lz !in 0..15) return null
            val sec = sectionFor(y) ?: return null
            return sec.m_62982_(lx, y and 15, lz)
        }

        /**
         * The index comes from the chunk's m_151564_ for y; indexes outside the section array give
         * null, which every caller treats as nothing to read or write.
         */
        private fun sectionFor(y: Int): LevelChunkSection? {
            val idx = chunk.m_151564_(y)
            val sections = chunk.m_7103_()
            if (idx < 0 || idx >= sections.size) return null
            return sections[idx]
        }
    }

    /**
     * Rejects, in order, states passing isAirHere's test, states failing the fluid check, states
     * passing m_155947_, the six isProtected blocks and the lava and f_49990_ blocks. After that
     * only a fixed list of 15 blocks, which includes the GRAVEL and COBBLE blocks, or a block
     * whose registry name ends in "_ore" is carved; anything else stays.
     */
    fun canCarve(state: BlockState): Boolean {
        if (state.m_60795_()) return false
        if (!state.m_60819_().m_76178_()) return false
        if (state.m_155947_()) return false
        val b = state.m_60734_()
        if (b === Blocks.f_50752_ || b === Blocks.f_50080_ || b === Blocks.f_50723_ ||
            b === Blocks.f_50722_ || b === Blocks.f_220863_ || b === Blocks.f_50375_)
            return false
        if (b === Blocks.f_49991_ || b === Blocks.f_49990_) return false
        if (b === Blocks.f_50069_ || b === Blocks.f_152550_ || b === Blocks.f_50122_ ||
            b === Blocks.f_50228_ || b === Blocks.f_50334_ || b === Blocks.f_152496_ ||
            b === Blocks.f_50493_ || b === Blocks.f_50546_ || b === Blocks.f_152549_ ||
            b === Blocks.f_49994_ || b === Blocks.f_50652_ || b === Blocks.f_152497_ ||
            b === Blocks.f_49992_ || b === Blocks.f_49993_ || b === Blocks.f_50129_
        ) return true
        val id = BuiltInRegistries.f_256975_.m_7981_(b).m_135815_()
        return id.endsWith("_ore")
    }

    /**
     * The same six blocks canCarve refuses; placeStructure, placeDecor and placeChest leave them
     * in place.
     */
    fun isProtected(state: BlockState): Boolean {
        val b = state.m_60734_()
        return b === Blocks.f_50752_ || b === Blocks.f_50080_ || b === Blocks.f_50723_ ||
            b === Blocks.f_50722_ || b === Blocks.f_220863_ || b === Blocks.f_50375_
    }

    /**
     * Exact match against six fixed block ids; any other string, including one without the
     * namespace prefix, returns false.
     */
    fun isForbiddenPlace(name: String): Boolean =
        name == "minecraft:bedrock" ||
            name == "minecraft:obsidian" ||
            name == "minecraft:crying_obsidian" ||
            name == "minecraft:ancient_debris" ||
            name == "minecraft:reinforced_deepslate" ||
            name == "minecraft:barrier"

    /**
     * One MutableBlockPos per thread, so generation running on several threads never shares one,
     * while every MineWorld on a single thread reuses the same instance.
     */
    private val TMP: ThreadLocal<BlockPos.MutableBlockPos> =
        ThreadLocal.withInitial { BlockPos.MutableBlockPos() }

    /**
     * Inclusive box test against the chunk's columns x0..x0 + 15 and z0..z0 + 15; e.g. with x0 =
     * 0, a box with maxX 0 touches the chunk and one with minX 16 does not.
     */
    private fun overlaps(
        minX: Int, maxX: Int, minZ: Int, maxZ: Int,
        x0: Int, z0: Int
    ): Boolean = minX <= x0 + 15 && maxX >= x0 && minZ <= z0 + 15 && maxZ >= z0
}
