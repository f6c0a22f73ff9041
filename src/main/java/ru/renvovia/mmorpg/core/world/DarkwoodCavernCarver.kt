/*
 * Carves one large cavern under every darkwood grove and fills it: grove buildings through
 * Structures.place and an abandoned mine through AbandonedMine.build. Everything is a pure function
 * of the grove's cell hash (which already folds in the world seed), so every chunk computes the
 * same cavern, the same building sites and the same mine plan, whatever order chunks generate in.
 *
 * The cavern is an ellipse around the grove centre, 40..55% of the grove radius on each axis, its
 * rim warped by noise. Its floor lies near y -40 and waves by at most 3 blocks; its ceiling is a
 * dome up to 30..36 blocks above the floor, roughened by ridged noise, so the whole cavern stays in
 * the band -50..18 that the achievements count as the Darkwood cavern. Shallow lava lakes (1..3
 * deep) sit in the floor between 30% and 85% of the radius; they never rise above a neighbouring
 * column's floor, so the lava stays in its pit.
 *
 * The host calls carve for every chunk around the one being carved; only the call whose start
 * chunk is the carved chunk itself does the work, so each chunk is carved exactly once.
 */
package ru.renvovia.mmorpg.core.world

import com.mojang.serialization.Codec

import java.util.concurrent.ConcurrentHashMap
import java.util.function.Function

import kotlin.math.roundToInt
import kotlin.math.sqrt

import net.minecraft.core.BlockPos
import net.minecraft.core.Holder
import net.minecraft.server.level.ServerLevel
import net.minecraft.util.RandomSource
import net.minecraft.world.level.ChunkPos
import net.minecraft.world.level.biome.Biome
import net.minecraft.world.level.block.Blocks
import net.minecraft.world.level.chunk.CarvingMask
import net.minecraft.world.level.chunk.ChunkAccess
import net.minecraft.world.level.levelgen.Aquifer
import net.minecraft.world.level.levelgen.carver.CarvingContext
import net.minecraft.world.level.levelgen.carver.WorldCarver

import ru.renvovia.mmorpg.core.MorpgLog
import ru.renvovia.mmorpg.core.config.MorpgWorldBalance

class DarkwoodCavernCarver(codec: Codec<DarkwoodCavernConfig>) : WorldCarver<DarkwoodCavernConfig>(codec) {

    /**
     * Every chunk may start its own slice of a cavern; whether it holds one is decided in carve
     * from the grove geometry, not from the random source.
     */
    override fun isStartChunk(config: DarkwoodCavernConfig, random: RandomSource): Boolean = true

    /**
     * Works only when chunkPos, the start chunk, is the carved chunk itself. For each grove whose
     * cavern box touches the chunk it carves the cavern columns, then places the buildings (when the
     * grove's roll is under darkwoodCavernChestChance) and the mine (when its roll is under
     * darkwoodCavernMineChance). Returns true when any block was carved.
     */
    override fun carve(
        context: CarvingContext,
        config: DarkwoodCavernConfig,
        chunk: ChunkAccess,
        biomeAccessor: Function<BlockPos, Holder<Biome>>,
        random: RandomSource,
        aquifer: Aquifer,
        chunkPos: ChunkPos,
        carvingMask: CarvingMask,
    ): Boolean {
        val own = chunk.m_7697_()
        if (own.m_45604_() != chunkPos.m_45604_() || own.m_45605_() != chunkPos.m_45605_()) return false
        val x0 = own.m_45604_()
        val z0 = own.m_45605_()
        val caverns = cavernsTouching(x0, z0)
        if (caverns.isEmpty()) return false

        // The terrain surface of each column, read once before anything is written, so the mine's
        // guard and the cavern's roof refer to the generated terrain rather than to what the
        // buildings change.
        val surface = surfaceOf(chunk, x0, z0)
        val balance = MorpgWorldBalance.get()
        var carved = false
        for (cav in caverns) {
            if (carveCavern(chunk, x0, z0, cav, surface, carvingMask)) carved = true
            val buildings = cav.buildingRoll < balance.darkwoodCavernChestChance
            val mine = cav.mineRoll < balance.darkwoodCavernMineChance
            if (REPORTED.add(cav.plan)) MorpgLog.LOG.info(
                "darkwood cavern at {},{}: radii {}x{}, floor ~{}, buildings={}, mine={}",
                cav.cx, cav.cz, cav.rX.roundToInt(), cav.rZ.roundToInt(), cav.floorBase, buildings, mine)
            // Buildings go in before the mine, so the mine's shaft and drifts are cut through any
            // footing that a building laid over them.
            if (buildings) Structures.place(
                chunk, own, cav.plan, cav.cx, cav.cz, cav.rX, cav.rZ,
                cav::probe, cav::lavaMask, cav::lakeTop,
            ) { state -> AbandonedMine.canCarve(state) }
            AbandonedMine.build(
                chunk, own, cav.minePlan, cav.cx, cav.cz, mine,
                { lx, lz -> cav.lavaAt(x0 + lx, z0 + lz) },
                { lx, lz -> surface[lx + lz * 16] },
                MINE_SURFACE_GUARD,
            )
        }
        return carved
    }

    /**
     * Carves the cavern's columns inside this chunk, from the ceiling down, never higher than
     * ROOF_MIN blocks under the terrain surface. Only blocks AbandonedMine.canCarve accepts are
     * opened; a cell right under a fluid the carver did not put there stays as a lid. Cells below
     * the column's lava top become lava, the rest air, and each is marked in the carving mask.
     */
    private fun carveCavern(
        chunk: ChunkAccess, x0: Int, z0: Int, cav: Cavern, surface: IntArray, mask: CarvingMask,
    ): Boolean {
        val minY = chunk.m_141937_()
        val pos = BlockPos.MutableBlockPos()
        var carved = false
        for (lz in 0 until 16) for (lx in 0 until 16) {
            val x = x0 + lx
            val z = z0 + lz
            val col = cav.column(x, z) ?: continue
            val highest = minOf(col.top - 1, surface[lx + lz * 16] - ROOF_MIN)
            var openAbove = false
            for (y in highest downTo maxOf(col.bed, minY + 1)) {
                val state = chunk.m_8055_(pos.m_122178_(x, y, z))
                if (!openAbove && !chunk.m_8055_(pos.m_122178_(x, y + 1, z)).m_60819_().m_76178_()) continue
                if (!AbandonedMine.canCarve(state)) { openAbove = false; continue }
                chunk.m_6978_(pos.m_122178_(x, y, z), if (y < col.lavaTop) LAVA else AIR, false)
                mask.set(lx, y, lz)
                openAbove = true
                carved = true
            }
        }
        return carved
    }

    /** The cavern of one grove; every value derives from the grove's cell hash. */
    private class Cavern(grove: DarkwoodWorld.GroveCenter) {
        val cx = grove.x
        val cz = grove.z
        val plan: Long = DarkwoodWorld.hashAt(grove.hash, SALT_PLAN, 0L)
        val minePlan: Long = DarkwoodWorld.hashAt(grove.hash, SALT_MINE_PLAN, 0L)
        val rX: Double = grove.radius * (0.40 + 0.15 * DarkwoodWorld.hashUnit(plan, SALT_RX))
        val rZ: Double = grove.radius * (0.40 + 0.15 * DarkwoodWorld.hashUnit(plan, SALT_RZ))
        /** Mean floor height, -42..-38. */
        val floorBase: Int = FLOOR_BASE - 2 + (DarkwoodWorld.hashUnit(plan, SALT_FLOOR_BASE) * 5).toInt()
        /** Dome height at the centre, 30..36. */
        val height: Int = 30 + (DarkwoodWorld.hashUnit(plan, SALT_HEIGHT) * 7).toInt()
        val buildingRoll: Double = DarkwoodWorld.hashUnit(plan, SALT_BUILDING_ROLL)
        val mineRoll: Double = DarkwoodWorld.hashUnit(plan, SALT_MINE_ROLL)
        /** Half sizes of the box that holds every column of the cavern, warp included. */
        val extentX: Int = (rX / (1.0 - EDGE_WARP)).toInt() + 1
        val extentZ: Int = (rZ / (1.0 - EDGE_WARP)).toInt() + 1

        fun touchesChunk(x0: Int, z0: Int): Boolean =
            cx - extentX <= x0 + 15 && cx + extentX >= x0 && cz - extentZ <= z0 + 15 && cz + extentZ >= z0

        /** Elliptic distance from the centre: below 1 inside the unwarped ellipse. */
        fun distance(x: Int, z: Int): Double {
            val ex = (x - cx) / rX
            val ez = (z - cz) / rZ
            return sqrt(ex * ex + ez * ez)
        }

        /** Floor before any lake: a gentle wave of at most 3 blocks around floorBase. */
        private fun floorAt(x: Int, z: Int): Int =
            floorBase + (FLOOR_WAVE * DarkwoodWorld.noise2(plan, x.toDouble(), z.toDouble(), 160.0, SALT_FLOOR)).roundToInt()

        /**
         * The open span of column (x, z), or null outside the cavern or where the dome leaves less
         * than MIN_GAP blocks.
         */
        fun column(x: Int, z: Int): Column? = shape(x, z, true)

        private fun shape(x: Int, z: Int, withLake: Boolean): Column? {
            val d0 = distance(x, z)
            if (d0 >= 1.0 / (1.0 - EDGE_WARP)) return null
            val d = d0 * (1.0 + EDGE_WARP * DarkwoodWorld.noise2(plan, x.toDouble(), z.toDouble(), 56.0, SALT_EDGE))
            if (d >= 1.0) return null
            val floor = floorAt(x, z)
            val drip = DarkwoodWorld.rigidMulti(plan xor SALT_ROOF, x / 20.0, 0.5, z / 20.0, 3, 0.5, 2.0)
            val top = minOf(CEILING_MAX, floorBase + (height * sqrt(1.0 - d * d) - ROOF_DRIP * drip).roundToInt())
            if (top - floor < MIN_GAP) return null
            if (!withLake || d < LAKE_FROM || d > LAKE_TO) return Column(floor, top, floor, floor)
            val n = DarkwoodWorld.noise2(plan, x.toDouble(), z.toDouble(), 44.0, SALT_LAKE)
            if (n <= LAKE_LEVEL) return Column(floor, top, floor, floor)
            val depth = minOf(3, 1 + ((n - LAKE_LEVEL) * 8.0).toInt())
            // The lava reaches at most the lowest floor among this column and its four neighbours,
            // so no neighbouring air cell lies beside it.
            var lavaTop = floor
            for ((nx, nz) in NEIGHBOURS) {
                val other = shape(x + nx, z + nz, false) ?: continue
                if (other.floor < lavaTop) lavaTop = other.floor
            }
            val bed = floor - depth
            return Column(floor, top, bed, maxOf(bed, lavaTop))
        }

        /** Structures probe: the lowest open cell (lake bed or floor) and the ceiling cell. */
        fun probe(x: Int, z: Int): Pair<Int, Int>? = column(x, z)?.let { it.bed to it.top }

        /** True where the column holds lava and the given span is an open cavity. */
        fun lavaMask(x: Int, z: Int, span: Int): Boolean {
            if (span <= 0) return false
            val col = column(x, z) ?: return false
            return col.lavaTop > col.bed
        }

        /**
         * The lava surface (first cell above the lava) when the column's lake lies in floor..top,
         * else Int.MIN_VALUE.
         */
        fun lakeTop(x: Int, z: Int, floor: Int, top: Int): Int {
            val col = column(x, z) ?: return Int.MIN_VALUE
            if (col.lavaTop <= col.bed || col.lavaTop < floor || col.bed > top) return Int.MIN_VALUE
            return col.lavaTop
        }

        /** For AbandonedMine: the height of the topmost lava block, Int.MIN_VALUE without lava. */
        fun lavaAt(x: Int, z: Int): Int {
            val col = column(x, z) ?: return Int.MIN_VALUE
            return if (col.lavaTop > col.bed) col.lavaTop - 1 else Int.MIN_VALUE
        }
    }

    /**
     * One open column: floor is the first air cell of the dry floor, top the ceiling block, bed the
     * lowest open cell, and lava fills bed until lavaTop (bed == lavaTop means no lava).
     */
    private class Column(val floor: Int, val top: Int, val bed: Int, val lavaTop: Int)

    companion object {
        @JvmField
        val CODEC: Codec<DarkwoodCavernConfig> = DarkwoodCavernConfig.CODEC

        private const val FLOOR_BASE = -40
        private const val FLOOR_WAVE = 3.0
        /** The ceiling never rises above this, inside the cavern band that ends at 18. */
        private const val CEILING_MAX = 16
        private const val ROOF_DRIP = 5.0
        private const val MIN_GAP = 4
        /** Rim warp: the elliptic distance is scaled by 1 ± EDGE_WARP. */
        private const val EDGE_WARP = 0.18
        private const val LAKE_FROM = 0.30
        private const val LAKE_TO = 0.85
        private const val LAKE_LEVEL = 0.5
        /** Solid blocks kept between the cavern and the terrain surface. */
        private const val ROOF_MIN = 8
        /** AbandonedMine keeps this many blocks under the terrain surface. */
        private const val MINE_SURFACE_GUARD = 8

        private const val SALT_PLAN = 0x6361766EL
        private const val SALT_MINE_PLAN = 0x6D696E65L
        private const val SALT_RX = 0xC501L
        private const val SALT_RZ = 0xC502L
        private const val SALT_FLOOR_BASE = 0xC503L
        private const val SALT_HEIGHT = 0xC504L
        private const val SALT_EDGE = 0xC505L
        private const val SALT_FLOOR = 0xC506L
        private const val SALT_ROOF = 0xC507L
        private const val SALT_LAKE = 0xC508L
        private const val SALT_BUILDING_ROLL = 0xC510L
        private const val SALT_MINE_ROLL = 0xC511L

        private val NEIGHBOURS = listOf(1 to 0, -1 to 0, 0 to 1, 0 to -1)
        private val AIR = Blocks.f_50627_.m_49966_()
        private val LAVA = Blocks.f_49991_.m_49966_()

        /** Plan hashes whose cavern was already logged. */
        private val REPORTED = ConcurrentHashMap.newKeySet<Long>()

        /** Caverns of the groves around the chunk whose box touches it. */
        private fun cavernsTouching(x0: Int, z0: Int): List<Cavern> =
            DarkwoodWorld.groveCentersNear(x0 + 8, z0 + 8, 16).map(::Cavern).filter { it.touchesChunk(x0, z0) }

        /**
         * Height of the highest non-air block of each column (index lx + lz * 16), or one below the
         * chunk's minimum height when the column is empty.
         */
        private fun surfaceOf(chunk: ChunkAccess, x0: Int, z0: Int): IntArray {
            val minY = chunk.m_141937_()
            val maxY = chunk.m_151558_()
            val pos = BlockPos.MutableBlockPos()
            val out = IntArray(256) { minY - 1 }
            for (lz in 0 until 16) for (lx in 0 until 16) {
                for (y in maxY - 1 downTo minY) {
                    if (!chunk.m_8055_(pos.m_122178_(x0 + lx, y, z0 + lz)).m_60795_()) {
                        out[lx + lz * 16] = y
                        break
                    }
                }
            }
            return out
        }

        /**
         * For /schem sites: the grove whose cavern is nearest to (x, z), what the column there
         * holds, whether the grove gets buildings and a mine (roll against the balance chance),
         * the mine plan, and then the building sites from Structures.debugSites.
         */
        @JvmStatic
        fun debugSitesFor(level: ServerLevel, x: Int, z: Int): List<String> {
            val cav = DarkwoodWorld.groveCentersNear(x, z).map(::Cavern).minByOrNull { it.distance(x, z) }
                ?: return listOf("darkwood: рядом нет рощи ($x, $z)")
            val balance = MorpgWorldBalance.get()
            val out = ArrayList<String>()
            out += "роща ${cav.cx},${cav.cz}: пещера ${cav.rX.roundToInt()}x${cav.rZ.roundToInt()}, " +
                "пол ~${cav.floorBase}, план ${java.lang.Long.toHexString(cav.plan)}"
            val col = cav.column(x, z)
            val darkwood = level.m_204166_(BlockPos(x, cav.floorBase, z)).m_203565_(DarkwoodWorld.KEY)
            out += (if (col == null) "здесь: вне пещеры" else "здесь: пол ${col.bed}, потолок ${col.top}" +
                (if (col.lavaTop > col.bed) ", лава до ${col.lavaTop - 1}" else "")) +
                (if (darkwood) ", биом darkwood" else ", биом не darkwood")
            val buildings = cav.buildingRoll < balance.darkwoodCavernChestChance
            out += "постройки: ${if (buildings) "да" else "нет"} (бросок %.2f, шанс %.2f)"
                .format(cav.buildingRoll, balance.darkwoodCavernChestChance)
            val mine = cav.mineRoll < balance.darkwoodCavernMineChance
            val layout = AbandonedMine.layoutOf(cav.minePlan, cav.cx, cav.cz)
            out += "шахта: ${if (mine) "да" else "нет"} (бросок %.2f, шанс %.2f), ствол %d,%d y %d..%d, уровней %d, штреков %d, залов %d"
                .format(cav.mineRoll, balance.darkwoodCavernMineChance, layout.sx, layout.sz,
                    layout.bottomY, layout.topY, layout.levels.size, layout.drifts.size, layout.halls.size)
            if (buildings) out += Structures.debugSites(
                cav.plan, cav.cx, cav.cz, cav.rX, cav.rZ, cav::probe, cav::lavaMask, cav::lakeTop,
            )
            return out
        }
    }
}
