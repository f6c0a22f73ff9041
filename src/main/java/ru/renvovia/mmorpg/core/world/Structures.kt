/*
 * Places buildings into the chunks of a grove during generation, driven by a per-grove plan hash.
 * Schematic names are gathered once, the files are copied from the mod's resources into a
 * schematics/ folder on first use, and then parsed into a cached map. For every chunk, sitesFor
 * rebuilds the grove's site list from the hash and the probe callbacks. place then writes only the
 * part of each site that falls inside that chunk: clearing, a stone footing, the blocks, chest
 * loot and guard data, and the guard passages. The chunk holding a site's corner also queues the
 * site with PendingStructures, and queues the complex building with PendingArenas.
 */
package ru.renvovia.mmorpg.core.world

import net.minecraft.core.BlockPos
import net.minecraft.resources.ResourceLocation
import net.minecraft.world.level.ChunkPos
import net.minecraft.world.level.block.Blocks
import net.minecraft.world.level.block.entity.ChestBlockEntity
import net.minecraft.world.level.block.state.BlockState
import net.minecraft.world.level.chunk.ChunkAccess
import net.minecraftforge.fml.ModList
import ru.renvovia.mmorpg.core.MorpgLog
import ru.renvovia.mmorpg.schem.SchemBridge
import ru.renvovia.mmorpg.schem.SchemData
import ru.renvovia.mmorpg.schem.SchemFormat
import java.io.File
import java.io.FileOutputStream
import java.nio.file.Files
import java.util.concurrent.ConcurrentHashMap
import java.util.jar.JarFile
import kotlin.math.abs

object Structures {

    /** Рощи, по которым уже выведен отчёт о площадках. */
    private val REPORTED = ConcurrentHashMap.newKeySet<Long>()

    private const val COMPLEX_CHANCE = 0.35

    private const val SLOT_TRIES = 8

    /** Мягкий подбор: допустимый перепад пола по пробам. */
    private const val RELAXED_FLOOR_DIFF = 6

    /** Мягкий подбор: на сколько полость может быть ниже постройки. */
    private const val RELAXED_HEIGHT_SLACK = 10

    /**
     * Carries the reason code a strict fit was rejected with; sitesFor counts these per reason for
     * the one-time grove log, and a successful fit carries "ok".
     */
    private class FitFail(val reason: String)

    /**
     * A chosen placement: x and z are the schematic's minimum corner in world coordinates, and y
     * is the world height where layer ground of the schematic is set.
     */
    private class Site(
        val x: Int, val y: Int, val z: Int, val schem: Schem,
    )

    private const val TEST_RATE = 10

    /**
     * Lazy, so the resource and folder scan runs once, on the first read by deployOnce or schems.
     */
    private val names: List<String> by lazy { discoverNames() }

    /** Глубина каменной насыпи под постройкой, в блоках. */
    private const val FOUNDATION_DEPTH = 8

    /** Префикс имён файлов построек в schematics/. */
    private const val PREFIX = "dispersion_"

    /**
     * Имена схематиков: встроенные `dispersion_build_1..6` и `dispersion_complex`,
     * затем найденные в ресурсах мода и в папке schematics/ с префиксом PREFIX.
     */
    private fun discoverNames(): List<String> {
        // A linked set keeps the built-in names first in insertion order and drops any name that
        // the jar or the folder lists again.
        val out = linkedSetOf<String>()
        for (i in 1..6) out.add("dispersion_build_$i")
        out.add("dispersion_complex")
        out.addAll(jarSchemNames())
        // listFiles returns null when the folder does not exist yet, and orEmpty turns that into
        // no extra names.
        out.addAll(File("schematics").listFiles { _, n -> n.startsWith(PREFIX) && n.endsWith(".schem") }
            ?.map { it.nameWithoutExtension }?.sorted().orEmpty())
        return out.toList()
    }

    /** Список схематиков, реально лежащих в ресурсах модуля (jar или распакованная сборка). */
    private fun jarSchemNames(): List<String> = try {
        // Without a mod file registered under the id "dispersion" there is nothing to scan, so the
        // list is empty.
        val path = ModList.get().getModFileById("dispersion")?.file?.filePath ?: return emptyList()
        val out = ArrayList<String>()
        // A directory path means an unpacked build: its schematics subfolder is listed directly
        // instead of reading jar entries.
        if (Files.isDirectory(path)) {
            val d = path.resolve("schematics")
            if (Files.isDirectory(d)) Files.list(d).use { s ->
                s.forEach { p -> val n = p.fileName.toString(); if (n.endsWith(".schem")) out.add(n.removeSuffix(".schem")) }
            }
        } else {
            JarFile(path.toFile()).use { jar ->
                val e = jar.entries()
                while (e.hasMoreElements()) {
                    val n = e.nextElement().name
                    if (n.startsWith("schematics/") && n.endsWith(".schem")) {
                        val base = n.removePrefix("schematics/")
                        // Only entries directly under schematics/ count; a name with a further
                        // slash sits in a subfolder and is skipped.
                        if (!base.contains('/')) out.add(base.removeSuffix(".schem"))
                    }
                }
            }
        }
        // Any failure while scanning, including an unreadable jar, yields an empty list rather
        // than stopping name discovery.
        out.sorted()
    } catch (e: Throwable) { emptyList() }

    /** Разобранный схематик. */
    private class Schem(
        val name: String,
        val w: Int, val h: Int, val l: Int,
        /** Первый непустой слой схемы; слои ниже него пусты и не ставятся. */
        val ground: Int,
        val ids: IntArray,
        val states: Array<String>,
        /** Сундуки схемы, у каждого вычислена точка охраны рядом. */
        val chests: List<BuildChest>,
    ) {
        /**
         * Number of layers actually placed, from ground to the top; it is never below 1, so an
         * all-empty schematic still reserves one layer. Example: h 12 and ground 2 give 10.
         */
        val span: Int get() = (h - ground).coerceAtLeast(1)
    }

    /** Сундук схемы: x, y, z относительно опоры схемы (ground), gx, gz - точка охраны. */
    data class BuildChest(val x: Int, val y: Int, val z: Int, val gx: Int, val gz: Int)

    /**
     * Walks every layer from ground up, using the same x, then z, then y index order as the ids
     * array. It records each cell whose state string contains ":chest" with its guard point. y is
     * stored relative to ground, so it equals the layer index ly that place uses.
     */
    private fun chestSpots(d: SchemData, ground: Int): List<BuildChest> {
        val w = d.width; val h = d.height; val l = d.length; val ids = d.ids
        val out = ArrayList<BuildChest>()
        for (y in ground until h) for (z in 0 until l) for (x in 0 until w) {
            val id = ids[x + z * w + y * w * l]
            if (id == 0) continue
            if (!d.stateOf(id).contains(":chest")) continue
            // The guard is computed with the raw layer y, since guardLocal indexes the full ids
            // array.
            val (gx, gz) = guardLocal(w, h, l, ids, x, y, z)
            out.add(BuildChest(x, y - ground, z, gx, gz))
        }
        return out
    }

    /**
     * Точка охраны сундука: первая клетка в двух шагах от него по оси, где она
     * и промежуточная клетка пусты, а под ней есть пол.
     */
    private fun guardLocal(w: Int, h: Int, l: Int, ids: IntArray, cx: Int, cy: Int, cz: Int): Pair<Int, Int> {
        // Directions are tried in this fixed order, so a chest with room on both +x and -z gets
        // its guard at +x.
        val dirs = listOf(1 to 0, -1 to 0, 0 to 1, 0 to -1)
        for ((sx, sz) in dirs) {
            val x2 = cx + 2 * sx
            val z2 = cz + 2 * sz
            val x1 = cx + sx
            val z1 = cz + sz
            if (x2 !in 0 until w || z2 !in 0 until l) continue
            if (x1 !in 0 until w || z1 !in 0 until l) continue
            // cy must be at least 1 so that the floor cell one layer below exists in the array.
            if (cy <= 0 || cy >= h) continue
            val stand = ids[x2 + z2 * w + cy * w * l]
            val mid = ids[x1 + z1 * w + cy * w * l]
            val floor = ids[x2 + z2 * w + (cy - 1) * w * l]
            // Example: a chest at (5, cy, 3) first tests stand (7, cy, 3), mid (6, cy, 3) and
            // floor (7, cy-1, 3); all three conditions must hold.
            if (stand == 0 && mid == 0 && floor != 0) return x2 to z2
        }
        // Иначе - две клетки по x в пределах схемы.
        val sx = if (cx + 2 < w) 1 else -1
        // The fallback ignores what is there: it takes two cells toward +x if that stays inside,
        // else toward -x, clamped to the width. Example: w 10 and cx 9 give 7; w 2 and cx 0 give
        // 1.
        return (cx + 2 * sx).coerceIn(0, w - 1) to cz
    }

    /**
     * Ставит в чанк те части построек рощи, которые в него попадают.
     */
    fun place(
        chunk: ChunkAccess,
        chunkPos: ChunkPos,
        planHash: Long,
        centerX: Int,
        centerZ: Int,
        radiusX: Double,
        radiusZ: Double,
        probe: (Int, Int) -> Pair<Int, Int>?,
        lavaMask: (Int, Int, Int) -> Boolean,
        lakeTop: (Int, Int, Int, Int) -> Int,
        canPlace: (BlockState) -> Boolean,
    ) {
        // Loads and caches the schematics on the first call; an empty map means nothing is placed
        // in any chunk.
        val map = schems()
        if (map.isEmpty()) return
        // The same list is computed again for every chunk of the grove, and each chunk writes only
        // its own slice of each site.
        val sites = sitesFor(map, planHash, centerX, centerZ, radiusX, radiusZ, probe, lavaMask, lakeTop)
        if (sites.isEmpty()) return

        val table = SchemBridge.table
        val x0 = chunkPos.m_45604_()
        val z0 = chunkPos.m_45605_()
        val tmp = BlockPos.MutableBlockPos()
        val cur = BlockPos.MutableBlockPos()
        for (site in sites) {
            val s = site.schem
            // Clips the site to this chunk in schematic-local columns. Example: chunk x0 32,
            // site.x 25 and width 20 give dx 7..19. An empty range means the site misses this
            // chunk.
            val lx0 = maxOf(0, x0 - site.x)
            val lx1 = minOf(s.w - 1, x0 + 15 - site.x)
            val lz0 = maxOf(0, z0 - site.z)
            val lz1 = minOf(s.l - 1, z0 + 15 - site.z)
            if (lx0 > lx1 || lz0 > lz1) continue

            // Расчищаем объём постройки: заменяемые блоки становятся воздухом.
            val air = Blocks.f_50627_.m_49966_()
            val stone = Blocks.f_152550_.m_49966_()
            val span = s.span
            for (ly in 0 until span) {
                val wy = site.y + ly
                for (dz in lz0..lz1) for (dx in lx0..lx1) {
                    val lx = dx + site.x - x0; val lz = dz + site.z - z0
                    val curState = chunk.m_8055_(cur.m_122178_(lx, wy, lz))
                    // Air cells are left as they are, and cells that canPlace rejects are kept, so
                    // clearing removes only blocks the caller allows to be replaced.
                    if (curState.m_60795_() || !canPlace(curState)) continue
                    tmp.m_122178_(site.x + dx, wy, site.z + dz)
                    chunk.m_6978_(tmp, air, false)
                }
            }
            // Насыпь под постройкой: камень вниз до первого незаменяемого
            // блока, не глубже FOUNDATION_DEPTH.
            for (dz in lz0..lz1) for (dx in lx0..lx1) {
                val lx = dx + site.x - x0; val lz = dz + site.z - z0
                var wy = site.y - 1
                // Goes down from the cell below the site floor. Air and replaceable cells become
                // stone, and the first occupied cell that canPlace rejects stops that column, so
                // the footing is at most FOUNDATION_DEPTH blocks deep.
                for (j in 0 until FOUNDATION_DEPTH) {
                    val current = chunk.m_8055_(cur.m_122178_(lx, wy, lz))
                    if (!current.m_60795_() && !canPlace(current)) break
                    tmp.m_122178_(site.x + dx, wy, site.z + dz)
                    chunk.m_6978_(tmp, stone, false)
                    wy--
                }
            }

            // Над заброшкой снимаем всё до верха мира, с отступом pad вокруг.
            if (s.name == "dispersion_complex") {
                // Clearing here reaches pad cells past every side of the footprint, so the complex
                // stands in an open column wider than itself.
                val pad = 5
                val fromY = site.y
                val toY = chunk.m_151558_() - 1
                for (dz in -pad until s.l + pad) {
                    val wz = site.z + dz; val lz = wz - z0
                    // Rows outside this chunk are skipped, since only this chunk's columns are
                    // written.
                    if (lz !in 0..15) continue
                    for (dx in -pad until s.w + pad) {
                        val wx = site.x + dx; val lx = wx - x0
                        if (lx !in 0..15) continue
                        for (wy in fromY..toY) {
                            if (wy < chunk.m_141937_() || wy >= chunk.m_151558_()) continue
                            val curState = chunk.m_8055_(cur.m_122178_(lx, wy, lz))
                            // Воздух и блок f_50752_ не трогаем.
                            if (curState.m_60795_() || curState.m_60713_(Blocks.f_50752_)) continue
                            tmp.m_122178_(wx, wy, wz)
                            chunk.m_6978_(tmp, air, false)
                        }
                    }
                }
            }

            var placedHere = 0
            for (ly in 0 until span) {
                val rawY = ly + s.ground // считаем обрезку у исходных индексов
                val wy = site.y + ly
                for (dz in lz0..lz1) {
                    val wz = site.z + dz; val lz = wz - z0
                    for (dx in lx0..lx1) {
                        // Reads the raw layer rawY, not ly, because layers below ground are cut
                        // from the placed range; id 0 is an empty cell in the schematic.
                        val fid = s.ids[dx + dz * s.w + rawY * s.w * s.l]
                        if (fid == 0) continue // воздух оставляем самому полотну
                        val wx = site.x + dx; val lx = wx - x0
                        if (lx !in 0..15) continue

                        val curState = chunk.m_8055_(cur.m_122178_(lx, wy, lz))
                        // Занятые незаменяемые клетки пропускаем.
                        if (!curState.m_60795_() && !canPlace(curState)) continue

                        // states is indexed by the palette id; the state string is converted
                        // through SchemBridge for every cell written.
                        val js = s.states[fid]
                        val next = SchemBridge.parseJavaState(js)
                        tmp.m_122178_(wx, wy, wz)
                        chunk.m_6978_(tmp, next, false)
                        if (next.m_60713_(Blocks.f_50087_)) {
                            // Сундук получает таблицу лута и сид от своей позиции.
                            val chestPos = tmp.m_7949_()
                            // The seed comes from the plan hash and the packed chest position, so
                            // a given plan and position always yield the same loot seed.
                            val be = ChestBlockEntity(chestPos, next)
                            be.m_59626_(ResourceLocation("dispersion", "chests/dispersion_build"),
                                AbandonedMine.mineHash(planHash, 24208L, chestPos.m_121878_()))
                            // Точку охраны сохраняем в данных сундука.
                            val spot = s.chests.firstOrNull { it.x == dx && it.y == ly && it.z == dz }
                            // A chest with no matching BuildChest entry gets no guard data.
                            // Matching by x, layer and z works because BuildChest.y is relative to
                            // ground, like ly.
                            if (spot != null) {
                                // The guard height equals the chest's layer, so the guard stands
                                // on the same level as the chest.
                                val guard = BlockPos(
                                    site.x + spot.gx, site.y + ly, site.z + spot.gz)
                                // Stored as the packed long of the guard position under the key
                                // mmorpg_guard.
                                be.persistentData.m_128356_("mmorpg_guard", guard.m_121878_())
                            }
                            chunk.m_142169_(be)
                        }
                        placedHere++
                    }
                }
            }
            // Проход к точке охраны каждого сундука: сама точка и клетка
            // между ней и сундуком.
            for (spot in s.chests) {
                // Runs after all blocks are placed, so the building itself cannot refill the
                // carved passage.
                val gy = site.y + spot.y
                carveGuard(chunk, x0, z0, site.x + spot.gx, gy, site.z + spot.gz, air, stone, canPlace)
                // The middle cell is one step from the chest toward the guard. Example: chest
                // (5,3) and guard (7,3) give (6,3).
                val midX = spot.x + Integer.signum(spot.gx - spot.x)
                val midZ = spot.z + Integer.signum(spot.gz - spot.z)
                // Skipped when that cell is the guard itself, for example when clamping left the
                // guard only one step away.
                if (midX != spot.gx || midZ != spot.gz)
                    carveGuard(chunk, x0, z0, site.x + midX, gy, site.z + midZ, air, stone, canPlace)
            }
            // Only the chunk holding the site's corner reports the site, so each site is queued
            // and logged once even when it spans several chunks.
            val anchorHere = site.x in x0..x0 + 15 && site.z in z0..z0 + 15
            if (anchorHere) {
                // The entry gets the name, a centre at half width and half length lifted by
                // ground, the corner, and the size with span as its height.
                PendingStructures.offer(PendingStructures.Entry(s.name,
                    BlockPos(site.x + s.w / 2, site.y + s.ground, site.z + s.l / 2),
                    BlockPos(site.x, site.y, site.z), s.w, s.span, s.l))
                if (s.name == "dispersion_complex") PendingArenas.offer(
                    BlockPos(site.x + s.w / 2, site.y + s.ground, site.z + s.l / 2))
                // The attempted count is an estimate that caps width and length at one chunk each;
                // placed counts only this chunk's cells.
                MorpgLog.LOG.info("darkwood structure '{}': placed {} cells at {},{},{} (attempted {})",
                    s.name, placedHere, site.x, site.y, site.z, minOf(s.w, 16) * s.span * minOf(s.l, 16))
            }
        }
    }

    /**
     * Точка охраны: камень под ней и три блока воздуха над полом, если клетка
     * лежит в этом чанке.
     */
    private fun carveGuard(
        chunk: ChunkAccess, x0: Int, z0: Int,
        wx: Int, wy: Int, wz: Int,
        air: BlockState, stone: BlockState, canPlace: (BlockState) -> Boolean,
    ) {
        // Each chunk carves only cells inside its own 16 by 16 columns; cells outside are left to
        // other chunk passes.
        if (wx !in x0..x0 + 15 || wz !in z0..z0 + 15) return
        // Пол под точкой: пустой или заменяемый блок становится камнем.
        val below = BlockPos(wx, wy - 1, wz)
        val floor = chunk.m_8055_(below)
        // The floor below the guard becomes stone only when it is air or replaceable.
        if (floor.m_60795_() || canPlace(floor)) chunk.m_6978_(below, stone, false)
        // Три блока воздуха над полом; сундуки не трогаем.
        for (j in 0 until 3) {
            val p = BlockPos(wx, wy + j, wz)
            val curState = chunk.m_8055_(p)
            // Chests are kept, so a guard point that lands on or above a chest cannot remove it.
            if (curState.m_60713_(Blocks.f_50087_)) continue
            if (curState.m_60795_() || canPlace(curState)) chunk.m_6978_(p, air, false)
        }
    }

    /**
     * Returns the index of the first layer, counting from the bottom, that holds a non-empty id;
     * returns 0 when every layer is empty.
     */
    private fun lowestSolid(w: Int, h: Int, l: Int, ids: IntArray): Int {
        val layer = w * l
        for (y in 0 until h) {
            val base = y * layer
            for (i in 0 until layer) if (ids[base + i] != 0) return y
        }
        return 0
    }

    /**
     * Double-checked lazy load: the unsynchronized read returns an existing map, and the second
     * read under the lock keeps two threads from loading twice.
     */
    private fun schems(): Map<String, Schem> {
        cache?.let { return it }
        synchronized(this) {
            cache?.let { return it }
            // Copies the built-in files first, so the reads below find them in schematics/.
            deployOnce()
            val map = HashMap<String, Schem>()
            for (n in names) {
                val f = File("schematics/$n.schem")
                // Names with no file, neither copied nor already present, are left out of the map.
                if (!f.exists()) continue
                val d = SchemFormat.read(f, SchemBridge.table).data
                val ground = lowestSolid(d.width, d.height, d.length, d.ids)
                map[n] = Schem(n, d.width, d.height, d.length, ground, d.ids, d.states, chestSpots(d, ground))
            }
            // The map is cached even when empty, so a failed load is not retried.
            cache = map
            MorpgLog.LOG.info("darkwood structures: loaded {} schems", map.size)
            return map
        }
    }
    /**
     * Volatile, so a map published under the lock is seen by threads that take the unsynchronized
     * path.
     */
    @Volatile private var cache: Map<String, Schem>? = null

    /**
     * Копирует встроенные схематики в schematics/, если их там ещё нет;
     * существующие файлы не перезаписываются.
     */
    private fun deployOnce() {
        // Relative to the process working directory; schems and discoverNames read the same
        // folder.
        val dir = File("schematics")
        dir.mkdirs()
        for (n in names) {
            val out = File(dir, "$n.schem")
            if (out.exists()) continue
            // Names that exist only as files in the folder have no resource and are skipped.
            val res = Structures::class.java.getResourceAsStream("/schematics/$n.schem") ?: continue
            res.use { input -> FileOutputStream(out).use { input.copyTo(it) } }
        }
    }

    /** Список площадок рощи для отладки. */
    internal fun debugSites(
        planHash: Long,
        centerX: Int,
        centerZ: Int,
        radiusX: Double,
        radiusZ: Double,
        probe: (Int, Int) -> Pair<Int, Int>?,
        lavaMask: (Int, Int, Int) -> Boolean,
        lakeTop: (Int, Int, Int, Int) -> Int,
    ): List<String> {
        // Runs the same selection as place, so it also triggers the one-time grove log for this
        // hash.
        val map = schems()
        if (map.isEmpty()) return listOf("schematics не загружены")
        val sites = sitesFor(map, planHash, centerX, centerZ, radiusX, radiusZ, probe, lavaMask, lakeTop)
        if (sites.isEmpty()) return listOf("сайтов в этой роще нет")
        return sites.map { s -> "${s.schem.name} @ ${s.x},${s.y},${s.z}" }
    }

    /**
     * Deterministic per hash: every random choice hashes the plan hash with a fixed salt and a
     * slot or try key, so repeated calls with the same inputs give the same list.
     */
    private fun sitesFor(
        map: Map<String, Schem>,
        hash: Long,
        cx: Int, cz: Int, rX: Double, rZ: Double,
        probe: (Int, Int) -> Pair<Int, Int>?,
        lavaMask: (Int, Int, Int) -> Boolean,
        lakeTop: (Int, Int, Int, Int) -> Int,
    ): List<Site> {
        val out = ArrayList<Site>(9)
        // 40-60 слотов, в каждом до 8 попыток найти площадку.
        val nBuild = (4 + pick(hash, 24080L, 0L, 3)) * 10
        // Counts strict-fit rejections by reason for the log line.
        val _reasons = HashMap<String, Int>()
        for (slot in 0 until nBuild) {
            // Each slot picks one of the six numbered builds; a build missing from the map leaves
            // the slot empty.
            val n = "dispersion_build_${1 + pick(hash, 24096L, slot.toLong(), 6)}"
            val b = map[n] ?: continue
                for (t in 0 until 8) {
                    // Gives each slot and try a unique key, since there are 8 tries per slot.
                    val key = slot.toLong() * 8 + t
                    val ang = unit(hash, 24112L, key) * Math.PI * 2
                    // Sets the distance between 30% and 90% of the grove radius on each axis.
                    // Example: unit 0.5 gives rel 0.60, so with rX 40 and angle 0, x is cx+24.
                    val rel = 0.30 + unit(hash, 24128L, key) * 0.60
                    val x = Math.round(cx + Math.cos(ang) * rX * rel).toInt()
                    val z = Math.round(cz + Math.sin(ang) * rZ * rel).toInt()
                    // Each try centres the footprint on (x, z) and asks for a strict fit.
                    val r = fitSiteDebug(x, z, b.span, b.w, b.l, probe, lavaMask, lakeTop)
                    val fit = r.first
                    if (fit == null) {
                        _reasons[r.second.reason] = (_reasons[r.second.reason] ?: 0) + 1
                    } else {
                        val site = Site(fit.first, fit.second, fit.third, b)
                        // A site is dropped when another lies within 8 blocks on both axes, and
                        // the try loop then continues; the first accepted try ends the slot.
                        if (out.none { abs(it.x - site.x) < 8 && abs(it.z - site.z) < 8 }) {
                            out.add(site); break
                        }
                    }
                }
        }
        // add returns true only for the first call with this hash, so the summary is logged once
        // per grove.
        if (REPORTED.add(hash)) MorpgLog.LOG.info("darkwood sites grove: out={} rejects={} nBuild={} rX={}", out.size, _reasons, nBuild, rX)
        // Заброшка - с шансом 0.5, в любой найденной полости.
        val c = map["dispersion_complex"]
        val complexChance = 3.5.coerceAtMost(1.0) * 0.5
        if (c != null && unit(hash, 24144L, 0) < complexChance) {
            // The complex skips both the spacing rule and the strict checks, and is added last.
            val fit = complexSite(cx, cz, c.w, c.l, probe)
            if (fit != null) out.add(Site(fit.first, fit.second, fit.third, c))
            else MorpgLog.LOG.warn("darkwood complex skipped at {},{}: no cavern probe", cx, cz)
        }
        return out
    }

    /** Строгий подбор площадки по 9 пробам: возвращает не только
     *  кандидата, но и причину отказа. */
    private fun fitSiteDebug(
        cx: Int, cz: Int, height: Int, w: Int, l: Int,
        probe: (Int, Int) -> Pair<Int, Int>?,
        lavaMask: (Int, Int, Int) -> Boolean,
        lakeTop: (Int, Int, Int, Int) -> Int,
    ): Pair<Triple<Int, Int, Int>?, FitFail> {
        // The footprint is centred on (cx, cz); ax and az are its minimum corner.
        val ax = cx - w / 2
        val az = cz - l / 2
        var floor = Int.MIN_VALUE; var lowFloor = Int.MAX_VALUE; var top = Int.MAX_VALUE; var cav = Int.MAX_VALUE
        // Nine probes: the corners, the edge midpoints and the centre of the footprint.
        for (dx in intArrayOf(0, w - 1, w / 2)) for (dz in intArrayOf(0, l - 1, l / 2)) {
            // Each probe gives a cavity floor and top; a single missing probe rejects the site.
            val (fy, ty) = probe(ax + dx, az + dz) ?: return null to FitFail("no-cavity")
            val gap = ty - fy; if (gap < cav) cav = gap
            // Each probe needs room for the building plus 2. Example: height 7 needs a gap of at
            // least 9.
            if (ty - fy < height + 2) return null to FitFail("height")
            // The site is rejected when lavaMask flags the column and lakeTop lies above the probe
            // floor.
            if (lavaMask(ax + dx, az + dz, ty - fy) && lakeTop(ax + dx, az + dz, fy, ty) > fy) return null to FitFail("lava")
            if (fy > floor) floor = fy; if (fy < lowFloor) lowFloor = fy
            if (ty < top) top = ty
        }
        // Floors may differ by at most one block. Example: probes at 64 and 65 pass; 64 and 66
        // fail.
        if (floor - lowFloor > 1) return null to FitFail("uneven")
        val foundationFloor = floor
        // Compares the highest floor with the lowest top across all probes. Example: floor 65 and
        // height 7 fail with top 71 and pass with top 72.
        if (top < foundationFloor + height) return null to FitFail("ceiling")
        // A second pass rechecks lavaMask over the final floor-to-top span; a flagged column whose
        // lakeTop lies below the floor is rejected.
        for (dx in intArrayOf(0, w - 1, w / 2)) for (dz in intArrayOf(0, l - 1, l / 2)) {
            val lake = lakeTop(ax + dx, az + dz, foundationFloor, top)
            if (lavaMask(ax + dx, az + dz, top - foundationFloor) && lake < foundationFloor)
                return null to FitFail("air")
        }
        // On success, returns the corner with the highest floor as y.
        return Triple(ax, foundationFloor, az) to FitFail("ok")
    }

    /** Мягкий подбор: допускает перепад пола до RELAXED_FLOOR_DIFF и полость
     *  ниже постройки на 10 блоков. */
    private fun fitSiteRelaxed(
        cx: Int, cz: Int, height: Int, w: Int, l: Int,
        probe: (Int, Int) -> Pair<Int, Int>?,
        lavaMask: (Int, Int, Int) -> Boolean,
        lakeTop: (Int, Int, Int, Int) -> Int,
    ): Triple<Int, Int, Int>? {
        val ax = cx - w / 2; val az = cz - l / 2
        var floor = Int.MIN_VALUE; var lowFloor = Int.MAX_VALUE; var top = Int.MAX_VALUE
        for (dx in intArrayOf(0, w - 1, w / 2)) for (dz in intArrayOf(0, l - 1, l / 2)) {
            val (fy, ty) = probe(ax + dx, az + dz) ?: return null
            // This gap check lets the cavity be 10 blocks lower than the building.
            if (ty - fy < height - 10) return null
            if (lavaMask(ax + dx, az + dz, ty - fy) && lakeTop(ax + dx, az + dz, fy, ty) > fy) return null
            if (fy > floor) floor = fy; if (fy < lowFloor) lowFloor = fy
            if (ty < top) top = ty
        }
        // Floors may differ by up to RELAXED_FLOOR_DIFF blocks instead of one.
        if (floor - lowFloor > RELAXED_FLOOR_DIFF) return null
        if (top < floor + height - 10) return null
        return Triple(ax, floor, az)
    }

    /**
     * Площадка заброшки: не ровный пол, а любая найденная полость. Пол - самый
     * высокий из проб, потолок - самый низкий.
     */
    private fun complexSite(
        cx: Int, cz: Int, w: Int, l: Int,
        probe: (Int, Int) -> Pair<Int, Int>?,
    ): Triple<Int, Int, Int>? {
        val ax = cx - w / 2
        val az = cz - l / 2
        var floor = Int.MIN_VALUE; var top = Int.MAX_VALUE
        for (dx in intArrayOf(0, w - 1, w / 2)) for (dz in intArrayOf(0, l - 1, l / 2)) {
            // Missing probes are skipped, so a single probe anywhere in the footprint is enough.
            val (fy, ty) = probe(ax + dx, az + dz) ?: continue
            if (fy > floor) floor = fy
            if (ty < top) top = ty
        }
        // If floor still holds its start value, no probe found a cavity.
        if (floor == Int.MIN_VALUE) return null
        // Example: floors 60 and 62 with tops 70 and 68 give floor 62 and top 68, which passes;
        // the building height is never checked here.
        if (top < floor) return null
        return Triple(ax, floor, az)
    }
    /** Строгий подбор площадки без причины отказа. */
    private fun fitSite(
        cx: Int, cz: Int, height: Int, w: Int, l: Int,
        probe: (Int, Int) -> Pair<Int, Int>?,
        lavaMask: (Int, Int, Int) -> Boolean,
        lakeTop: (Int, Int, Int, Int) -> Int,
    ): Triple<Int, Int, Int>? = fitSiteDebug(cx, cz, height, w, l, probe, lavaMask, lakeTop).first

    /**
     * Takes 24 bits of the hash above bit 11 and divides by 2^24, giving a value in [0, 1).
     */
    private fun unit(hash: Long, salt: Long, key: Long): Double =
        ((DarkwoodWorld.hashAt(hash, salt, key) ushr 11) and 0xFFFFFF) / 16777216.0

    /**
     * ushr makes the value non-negative, so the remainder lies in 0 until n. Example: n 3 gives 0,
     * 1 or 2.
     */
    private fun pick(hash: Long, salt: Long, key: Long, n: Int): Int =
        if (n <= 1) 0 else ((DarkwoodWorld.hashAt(hash, salt, key) ushr 11) % n).toInt()
}
