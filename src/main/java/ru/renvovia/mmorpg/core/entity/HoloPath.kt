/*
 * Records named routes for the Holo entity from a player's movement, keeps them in a Routes object
 * per level, and runs three tick-driven behaviours: particle displays, walkers that step a Holo
 * toward each point, and scenes that chain a route, a clip and a second route. Recording reads and
 * writes the Routes of the level returned by m_129783_ on the player's server, while the other
 * commands use the level passed in. Runtime state lives in in-memory lists on this object and
 * advances only in onPlayerTick and onServerTick. A scene relies on walkers: it moves on once no
 * walker drives its Holo.
 */
package ru.renvovia.mmorpg.core.entity

import com.google.gson.JsonParser
import java.nio.file.Path
import java.util.Locale
import java.util.UUID
import kotlin.jvm.JvmStatic
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.hypot
import net.minecraft.core.BlockPos
import net.minecraft.core.particles.ParticleTypes
import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.DoubleTag
import net.minecraft.nbt.ListTag
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.level.ChunkPos
import net.minecraft.world.level.Level
import net.minecraft.world.level.chunk.LevelChunk
import net.minecraft.world.level.saveddata.SavedData
import net.minecraft.world.phys.AABB
import net.minecraftforge.event.TickEvent
import net.minecraftforge.event.level.ChunkEvent
import net.minecraftforge.event.level.LevelEvent
import net.minecraftforge.eventbus.api.SubscribeEvent
import net.minecraftforge.fml.common.Mod
import net.minecraftforge.fml.loading.FMLPaths
import ru.renvovia.mmorpg.core.MorpgLog

/**
 * Маршруты Холо: запись, показ частицами, проигрывание и сценки.
 * Хранятся в save-data верхнего мира, копия пишется в config/dispersion/paths.
 */
@Mod.EventBusSubscriber(modid = "dispersion", bus = Mod.EventBusSubscriber.Bus.FORGE)
object HoloPath {

    /** Шаг записи, блоков. */
    private const val STEP = 1.0

    /** Потолок точек на маршрут: при достижении запись останавливается. */
    private const val MAX_POINTS = 4000

    /** Стартовый набор маршрутов, засевается в пустой save-data верхнего мира. */
    private const val DEFAULTS = "assets/dispersion/holo_routes.json"

    /** Скорость прогона, блоков в секунду. */
    private const val WALK_BPS_MIN = 1.5
    /**
     * Both limits feed the same formula in play and tickSequences, MIN + r·(MAX−MIN), so r = 0.5
     * gives 1.65 blocks per second, which is then divided by 20 into 0.0825 blocks per tick.
     */
    private const val WALK_BPS_MAX = 1.8

    /** Точка маршрута: позиция и поворот. */
    class Point(val x: Double, val y: Double, val z: Double, val yaw: Float)

    /**
     * Per-player recording state: the route name being written and the last point stored, which
     * onPlayerTick measures movement against; when undo empties the route, last becomes null and
     * the next tick adds a point regardless of distance.
     */
    private class Rec(val name: String, var last: Point?)

    /** Все маршруты + «дом» — обычные данные мира. */
    class Routes : SavedData() {
        /**
         * Insertion-ordered, so list and routeNames report routes in the order they were first
         * created or loaded; each value is the live list that the recording methods append to in
         * place.
         */
        val routes = LinkedHashMap<String, MutableList<Point>>()
        /**
         * Position and facing where onHomeChunkLoad places a Holo; it is filled only from the
         * saved tag or the default JSON.
         */
        var home: Point? = null
        /**
         * Set once onHomeChunkLoad has placed the home Holo. That Holo is persistent and comes back
         * with the chunk's entities, which load after the chunk itself, so no later load places
         * another.
         */
        var holoPlaced = false

        /**
         * Writes every route as a compound holding its name and a flat list of doubles, four per
         * point in x, y, z, yaw order, so a 3-point route gives 12 entries; yaw is widened to
         * double here and read back as float in load, and home is written only when set.
         */
        override fun m_7176_(tag: CompoundTag): CompoundTag {
            val list = ListTag()
            for ((name, pts) in routes) {
                val flat = ListTag()
                for (p in pts) {
                    flat.add(DoubleTag.m_128500_(p.x))
                    flat.add(DoubleTag.m_128500_(p.y))
                    flat.add(DoubleTag.m_128500_(p.z))
                    flat.add(DoubleTag.m_128500_(p.yaw.toDouble()))
                }
                val e = CompoundTag()
                e.m_128359_("name", name)
                e.m_128365_("pts", flat)
                list.add(e)
            }
            tag.m_128365_("routes", list)
            home?.let {
                val h = CompoundTag()
                h.m_128347_("x", it.x); h.m_128347_("y", it.y)
                h.m_128347_("z", it.z); h.m_128350_("yaw", it.yaw)
                tag.m_128365_("home", h)
            }
            tag.m_128379_("holoPlaced", holoPlaced)
            return tag
        }

        companion object {
            private const val NAME = "dispersion_holo_paths"

            fun get(level: ServerLevel): Routes =
                level.m_8895_().m_164861_({ load(it) }, { Routes() }, NAME)

            /**
             * Rebuilds Routes from the layout written by m_7176_: entries with an empty name are
             * skipped, and points are read in groups of four while j + 3 < size, so a trailing
             * partial group is dropped, e.g. 10 doubles give two points and the last two values
             * are ignored; home is restored only when its compound contains x.
             */
            fun load(tag: CompoundTag): Routes {
                val r = Routes()
                // 10 — составные теги, 6 — double.
                val list = tag.m_128437_("routes", 10)
                for (i in 0 until list.size) {
                    val e = list.m_128728_(i)
                    val name = e.m_128461_("name")
                    if (name.isEmpty()) continue
                    val flat = e.m_128437_("pts", 6)
                    val pts = ArrayList<Point>(flat.size / 4)
                    var j = 0
                    while (j + 3 < flat.size) {
                        pts.add(Point(flat.m_128772_(j), flat.m_128772_(j + 1),
                            flat.m_128772_(j + 2), flat.m_128775_(j + 3)))
                        j += 4
                    }
                    r.routes[name] = pts
                }
                val h = tag.m_128469_("home")
                if (h.m_128441_("x")) {
                    r.home = Point(h.m_128459_("x"), h.m_128459_("y"),
                        h.m_128459_("z"), h.m_128457_("yaw"))
                }
                r.holoPlaced = tag.m_128471_("holoPlaced")
                return r
            }
        }
    }

    /**
     * Keyed by player UUID; an entry exists only between start and stop, or until the MAX_POINTS
     * limit removes it, and onPlayerTick, addPoint and undo do nothing for players without one.
     */
    private val recording = HashMap<UUID, Rec>()

    // --- запись ---

    fun start(player: ServerPlayer, name: String): String {
        // An existing list under this name is reused and emptied, so starting with a known name
        // overwrites that route; the first point is the player's current position and also seeds
        // Rec.last.
        val routes = Routes.get(player.f_8924_.m_129783_())
        val pts = routes.routes.getOrPut(name) { ArrayList() }
        pts.clear()
        val p = playerPoint(player)
        pts.add(p)
        recording[player.m_20148_()] = Rec(name, p)
        routes.m_77762_()
        return "маршрут «$name» пишется: иди, точки встают каждые $STEP блока. Стоп — /dpath stop"
    }

    fun stop(player: ServerPlayer): String {
        // Removing the entry first is what ends automatic sampling in onPlayerTick; the route
        // itself stays in Routes and is also written out as a JSON copy.
        val rec = recording.remove(player.m_20148_()) ?: return "запись не велась"
        val routes = Routes.get(player.f_8924_.m_129783_())
        val pts = routes.routes[rec.name] ?: emptyList()
        routes.m_77762_()
        // Копия маршрута — в config.
        export(rec.name, pts)
        return "маршрут «${rec.name}»: ${pts.size} точек, сохранён в config/dispersion/paths/${rec.name}.json"
    }

    /**
     * Adds a point at the current position even if the player has not moved a full STEP, and moves
     * Rec.last there so the next automatic point is measured from it.
     */
    fun addPoint(player: ServerPlayer): String {
        val rec = recording[player.m_20148_()] ?: return "сначала /dpath start <имя>"
        val routes = Routes.get(player.f_8924_.m_129783_())
        val pts = routes.routes.getOrPut(rec.name) { ArrayList() }
        val p = playerPoint(player)
        pts.add(p)
        rec.last = p
        routes.m_77762_()
        return "точка ${pts.size}: ${fmt(p)}"
    }

    /**
     * Only the last stored point is dropped; Rec.last falls back to the new final point, so
     * automatic sampling resumes measuring from there.
     */
    fun undo(player: ServerPlayer): String {
        val rec = recording[player.m_20148_()] ?: return "сначала /dpath start <имя>"
        val pts = Routes.get(player.f_8924_.m_129783_()).routes[rec.name] ?: return "маршрут пуст"
        if (pts.isEmpty()) return "маршрут пуст"
        pts.removeAt(pts.size - 1)
        rec.last = pts.lastOrNull()
        return "убрал последнюю, осталось ${pts.size}"
    }

    @SubscribeEvent
    @JvmStatic
    fun onPlayerTick(event: TickEvent.PlayerTickEvent) {
        // Runs at the END phase, only for server-side players with an active recording. A point is
        // added once horizontal distance from Rec.last reaches STEP or the height change reaches
        // STEP: moving 0.6 in x and 0.6 in z gives about 0.85 and is skipped, while 0.8 and 0.8
        // gives about 1.13 and is stored.
        if (event.phase != TickEvent.Phase.END) return
        val player = event.player as? ServerPlayer ?: return
        if (player.m_9236_().f_46443_) return
        val rec = recording[player.m_20148_()] ?: return
        val p = playerPoint(player)
        val last = rec.last
        // Сдвинулся меньше шага — точку не ставим.
        if (last != null &&
            hypot(p.x - last.x, p.z - last.z) < STEP &&
            abs(p.y - last.y) < STEP) return

        val routes = Routes.get(player.f_8924_.m_129783_())
        val pts = routes.routes.getOrPut(rec.name) { ArrayList() }
        // Checked before adding, so a route stops at exactly MAX_POINTS points; the recording
        // entry is removed, and resuming needs start again, which clears the route.
        if (pts.size >= MAX_POINTS) {
            recording.remove(player.m_20148_())
            MorpgLog.LOG.info("dpath: «{}» упёрся в {} точек, запись остановлена", rec.name, MAX_POINTS)
            return
        }
        pts.add(p)
        rec.last = p
        routes.m_77762_()
    }

    /**
     * Captures position and the player's m_146908_ value as yaw; no pitch is stored.
     */
    private fun playerPoint(player: ServerPlayer) =
        Point(player.m_20185_(), player.m_20186_(), player.m_20189_(), player.m_146908_())

    // --- засев пустого мира ---

    @SubscribeEvent
    @JvmStatic
    fun onLevelLoad(event: LevelEvent.Load) {
        // Only the Overworld is seeded, and only while its Routes holds no routes, so a world that
        // has any route keeps its data; once every route is cleared, the defaults load again on
        // the next level load.
        val level = event.level as? ServerLevel ?: return
        if (level.m_46472_() != Level.f_46428_) return   // только Overworld
        val routes = Routes.get(level)
        if (routes.routes.isNotEmpty()) return   // не пустой save-data → мир не свежий
        seedDefaults(routes)
    }

    private fun seedDefaults(routes: Routes) {
        // Reads the bundled JSON through the class loader: an object "routes" mapping names to
        // arrays of [x, y, z, yaw] arrays, plus an optional "home" object with x, y, z and yaw. A
        // parse or shape error is caught by runCatching and only logged; routes parsed before the
        // error stay in the map, but the m_77762_ call and the info log are skipped.
        val stream = HoloPath::class.java.classLoader.getResourceAsStream(DEFAULTS)
        if (stream == null) {
            MorpgLog.LOG.warn("holo: нет ресурса {}", DEFAULTS)
            return
        }
        runCatching {
            stream.bufferedReader().use { reader ->
                val root = JsonParser.parseReader(reader).asJsonObject
                val rs = root.getAsJsonObject("routes")
                for ((name, arr) in rs.entrySet()) {
                    val pts = ArrayList<Point>()
                    for (el in arr.asJsonArray) {
                        val v = el.asJsonArray
                        pts.add(Point(v[0].asDouble, v[1].asDouble, v[2].asDouble, v[3].asFloat))
                    }
                    routes.routes[name] = pts
                }
                root.getAsJsonObject("home")?.let {
                    routes.home = Point(it.get("x").asDouble, it.get("y").asDouble, it.get("z").asDouble, it.get("yaw").asFloat)
                }
            }
            routes.m_77762_()
            MorpgLog.LOG.info("holo: дефолтные маршруты загружены ({})", routes.routes.size)
        }.onFailure { MorpgLog.LOG.warn("holo: дефолтные маршруты не загружены: {}", it.toString()) }
    }

    /** При загрузке чанка с домом ставит Холо, если рядом с домом её нет. */
    @SubscribeEvent
    @JvmStatic
    fun onHomeChunkLoad(event: ChunkEvent.Load) {
        // Fires for every chunk load in any server level but acts only in the chunk containing
        // home, comparing chunk positions of the home BlockPos. Only a level that never placed the
        // home Holo places one, and only when none stands within the 8-block inflation of the
        // home block's box.
        val level = event.level as? ServerLevel ?: return
        val chunk = event.chunk as? LevelChunk ?: return
        val routes = Routes.get(level)
        val home = routes.home ?: return
        val homePos = BlockPos.m_274561_(home.x, home.y, home.z)
        if (chunk.m_7697_() != ChunkPos(homePos)) return   // не чанк дома
        // Уже есть Холо рядом с домом — не дублируем.
        if (routes.holoPlaced || level.m_45976_(HoloEntity::class.java, AABB(homePos).m_82400_(8.0)).isNotEmpty()) return
        // When m_20615_ returns null nothing is placed; the log line appears only when m_7967_
        // returns true.
        val holo = MorpgEntityTypes.HOLO.get().m_20615_(level) ?: return
        holo.m_7678_(home.x, home.y, home.z, home.yaw, 0f)
        if (level.m_7967_(holo)) {
            routes.holoPlaced = true
            routes.m_77762_()
            MorpgLog.LOG.info("holo: автоспавн дома в {}, {}, {}", home.x, home.y, home.z)
        }
    }

    private fun fmt(p: Point) = "%.1f %.1f %.1f".format(p.x, p.y, p.z)

    // --- список и удаление ---

    fun list(level: ServerLevel): String {
        // Length sums the XZ distances between consecutive points and ignores height: points at
        // (0,0), (3,4), (3,10) give 5 + 6 = 11, shown as ~11.
        val routes = Routes.get(level).routes
        if (routes.isEmpty()) return "маршрутов нет"
        return routes.entries.joinToString("; ") { (name, pts) ->
            // Длина по XZ.
            var len = 0.0
            for (i in 1 until pts.size) {
                val a = pts[i - 1]; val b = pts[i]
                len += hypot(b.x - a.x, b.z - a.z)
            }
            "«$name»: ${pts.size} точек, ~${"%.0f".format(len)} бл"
        }
    }

    /** Имена маршрутов мира. */
    fun routeNames(level: ServerLevel): List<String> = Routes.get(level).routes.keys.toList()

    /**
     * The config copy is deleted only when a route with that name existed in Routes.
     */
    fun clear(level: ServerLevel, name: String): String {
        val routes = Routes.get(level)
        if (routes.routes.remove(name) == null) return "маршрута «$name» нет"
        routes.m_77762_()
        removeFile(name)
        return "маршрут «$name» удалён"
    }

    // --- показ: частицы над точками ---

    private class Display(val level: ServerLevel, val points: List<Point>, var ticks: Int)

    /**
     * Each entry counts its remaining ticks down once per server tick and holds the route's live
     * point list, so points changed while it is shown appear in the particles.
     */
    private val displays = ArrayList<Display>()

    /**
     * seconds converts at 20 ticks per second, so the default 15 gives 300 ticks; onServerTick
     * emits on every fifth remaining tick from 295 down to 5, which is 59 bursts.
     */
    fun show(level: ServerLevel, name: String, seconds: Int = 15): String {
        val pts = Routes.get(level).routes[name] ?: return "маршрута «$name» нет"
        displays.add(Display(level, pts, seconds * 20))
        return "показываю «$name»: ${pts.size} точек, $seconds с"
    }

    // --- проигрывание: ноги Холо по точкам ---

    private class Walker(
        val holo: HoloEntity,
        val points: List<Point>,
        var loops: Int,
        val noAiBefore: Boolean,
        /** Блоков за тик. */
        val speed: Double,
    ) {
        /**
         * Index of the point being approached; step advances it on arrival and wraps it to 0 after
         * the last point, after which the Holo walks back from the last point to the first.
         */
        var index = 0
    }

    private val walkers = ArrayList<Walker>()

    /** loops = 0 → ходит, пока не остановят. */
    fun play(level: ServerLevel, player: ServerPlayer, name: String, loops: Int): String {
        // Picks the HoloEntity nearest the player by m_20280_ among those in the player's box
        // grown by 24 blocks. stopWalk runs first, so every walker in every level is released and
        // only this one remains. The m_21525_ value read before m_21557_(true) is kept in the
        // walker and restored when the walk ends.
        val points = Routes.get(level).routes[name] ?: return "маршрута «$name» нет"
        if (points.size < 2) return "в маршруте меньше двух точек"
        val holo = level.m_45976_(
            HoloEntity::class.java, player.m_20191_().m_82400_(24.0)
        ).minByOrNull { it.m_20280_(player) } ?: return "рядом нет Холо (24 блока)"
        stopWalk(level)
        val noAiBefore = holo.m_21525_()
        holo.m_21557_(true)
        // 1.5–1.8 блока в секунду, в блоках за тик (20/с).
        val bps = WALK_BPS_MIN + level.f_46441_.m_188500_() * (WALK_BPS_MAX - WALK_BPS_MIN)
        walkers.add(Walker(holo, points, loops, noAiBefore, bps / 20.0))
        holo.m_7678_(points[0].x, points[0].y, points[0].z, points[0].yaw, 0f)
        holo.setWalking(true)
        return "Холо пошла по «$name» (${points.size} точек, ${"%.2f".format(bps)} бл/с, кругов: ${if (loops == 0) "∞" else loops})"
    }

    /**
     * Restores each walker's saved m_21525_ value through m_21557_ and clears all walkers whatever
     * the level; scenes stay, so a scene in stage 0 or 2 then sees no walker for its Holo and
     * moves on.
     */
    fun stopWalk(level: ServerLevel): String {
        if (walkers.isEmpty()) return "никто не идёт"
        for (w in walkers) {
            w.holo.m_21557_(w.noAiBefore)
            w.holo.setWalking(false)
        }
        walkers.clear()
        return "прогон остановлен"
    }

    // --- сценка: маршрут → анимация → маршрут ---

    private class Sequence(
        val level: ServerLevel, val holo: HoloEntity, val noAiBefore: Boolean,
        val first: String, val clip: String, val second: String,
        /** 0 первый маршрут, 1 анимация стоя, 2 второй маршрут. */
        var stage: Int = 0,
        /** Когда (мс) закончить стояние. */
        var until: Long = 0L,
    )

    private val sequences = ArrayList<Sequence>()

    /** Поехали first → проиграли clip (стоя) → поехали second. */
    fun sequence(level: ServerLevel, player: ServerPlayer, first: String, clip: String, second: String): String {
        /**
         * Only the two route names are checked here, not the clip. An earlier scene in the same
         * level is dropped from the list. noAiBefore is read before m_21557_(true), so the scene
         * holds the true earlier value, while play reads the already-changed one for its walker;
         * that is why onServerTick leaves scene Holos for the scene to restore.
         */
        val routes = Routes.get(level)
        if (routes.routes[first] == null) return "маршрута «$first» нет"
        if (routes.routes[second] == null) return "маршрута «$second» нет"
        val holo = level.m_45976_(HoloEntity::class.java, player.m_20191_().m_82400_(24.0))
            .minByOrNull { it.m_20280_(player) } ?: return "рядом нет Холо (24 блока)"
        val dropped = sequences.filter { it.level === level }
        if (dropped.isNotEmpty()) stopWalk(level)
        for (s in dropped) {
            s.holo.m_21557_(s.noAiBefore)
            s.holo.setWalking(false)
        }
        sequences.removeAll { it.level === level }   // две сценки на один мир — лишняя
        val noAiBefore = holo.m_21525_()
        holo.m_21557_(true)
        sequences.add(Sequence(level, holo, noAiBefore, first, clip, second))
        return "сценка: " + play(level, player, first, 1)   // старт первого маршрута
    }

    /** Байбай: ехать byebye → проиграть byebye → ехать обратно. */
    fun byebye(level: ServerLevel): String {
        // Takes the first player whose level is this one, because sequence needs a player to
        // search around for the Holo.
        val player = level.m_7654_().m_6846_().m_11314_().firstOrNull { it.m_9236_() === level }
            ?: return "в мире нет игроков"
        return sequence(level, player, "byebye", "byebye", "byebyeback")
    }

    /** Двигает сценки: ждёт конца хода, играет анимацию, гонит второй ход. */
    private fun tickSequences(now: Long) {
        // Stage 0 waits until no walker drives the scene's Holo; stage 1 starts the clip and sets
        // until, then waits for now to pass it before starting the second route as a one-loop
        // walker; stage 2 waits for that walker to end. A 2.5 s clip started at now = 10000 sets
        // until to 12700. Finished scenes restore the saved state after the loop, so the list is
        // not changed while iterating it.
        if (sequences.isEmpty()) return
        val done = ArrayList<Sequence>()
        for (s in sequences) {
            when (s.stage) {
                0 -> if (walkers.none { it.holo === s.holo }) s.stage = 1
                1 -> {
                    if (s.until == 0L) {
                        s.holo.playTest(s.clip, now)
                        val len = HoloClips.length("animation.dispersion.holo.${s.clip}")
                        // +200 мс — запас, чтобы не срезать последний кадр.
                        s.until = now + (len * 1000f).toLong() + 200L
                    } else if (now >= s.until) {
                        val pts = Routes.get(s.level).routes[s.second]
                        if (pts != null && pts.size >= 2) {
                            // Обратный путь — обычный прогон с одним кругом.
                            s.holo.m_7678_(pts[0].x, pts[0].y, pts[0].z, pts[0].yaw, 0f)
                            val bps = WALK_BPS_MIN + s.level.f_46441_.m_188500_() * (WALK_BPS_MAX - WALK_BPS_MIN)
                            // This walker carries the scene's noAiBefore, but onServerTick does
                            // not apply it for a scene Holo; the scene's done loop does.
                            walkers.add(Walker(s.holo, pts, 1, s.noAiBefore, bps / 20.0))
                            s.holo.setWalking(true)
                            s.stage = 2
                        } else done.add(s)
                    }
                }
                2 -> if (walkers.none { it.holo === s.holo }) done.add(s)
                else -> done.add(s)
            }
        }
        for (s in done) {
            s.holo.m_21557_(s.noAiBefore)
            s.holo.setWalking(false)
        }
        sequences.removeAll(done)
    }

    @SubscribeEvent
    @JvmStatic
    fun onServerTick(event: TickEvent.ServerTickEvent) {
        // Per tick the order is particle displays, then walkers, then scenes; with no walker,
        // scenes still advance before the early return.
        if (event.phase != TickEvent.Phase.END) return
        if (displays.isNotEmpty()) {
            val gone = ArrayList<Display>()
            for (d in displays) {
                d.ticks--
                if (d.ticks <= 0) gone.add(d)
                else if (d.ticks % 5 == 0) {
                    for (p in d.points) {
                        d.level.m_8767_(ParticleTypes.f_123810_, p.x, p.y + 1.0, p.z,
                            1, 0.0, 0.0, 0.0, 0.0)
                    }
                }
            }
            displays.removeAll(gone)
        }
        if (walkers.isEmpty()) {
            // Сценки тикают и без идущих.
            tickSequences(System.currentTimeMillis())
            return
        }
        val finished = ArrayList<Walker>()
        for (w in walkers) {
            // A Holo for which m_6084_ is false ends its walker at once; if it belongs to a scene,
            // that scene then sees no walker and advances.
            if (!w.holo.m_6084_()) { finished.add(w); continue }
            if (step(w)) finished.add(w)
        }
        // Холо в сценке отпускает сама сценка.
        val seqHolos = sequences.map { it.holo }.toHashSet()
        for (w in finished) {
            if (w.holo !in seqHolos) {
                w.holo.m_21557_(w.noAiBefore)
                w.holo.setWalking(false)
            }
        }
        walkers.removeAll(finished)
        tickSequences(System.currentTimeMillis())
    }

    /** true — прогон завершён. Толчок в сторону точки + разворот. */
    private fun step(w: Walker): Boolean {
        // Each call is one tick: on arrival it only advances the index without moving, otherwise
        // it moves speed blocks along the XZ line toward the target and at most 0.25 vertically.
        // With speed 0.0825 and the target 3 blocks east, k = 0.0275 and x grows by 0.0825. Speed
        // is at most 0.09 and movement only happens when dist is at least 0.2, so k stays below
        // 0.45 and a target is never passed.
        val pts = w.points
        val target = pts[w.index]
        val holo = w.holo
        val dx = target.x - holo.m_20185_()
        val dz = target.z - holo.m_20189_()

        val dy = target.y - holo.m_20186_()
        val dist = hypot(dx, dz)
        // Точка достигнута: рядом по XZ и почти на той же высоте.
        if (dist < 0.2 && abs(dy) < 0.6) {
            w.index++
            if (w.index >= pts.size) {
                w.index = 0
                if (w.loops > 0) {
                    w.loops--
                    if (w.loops == 0) return true
                }
            }
            return false
        }

        val stepLen = w.speed
        // MC-градусы: atan2(-dx, dz).
        val yaw = if (dist > 0.05) Math.toDegrees(atan2(-dx, dz)).toFloat() else holo.m_146908_()
        val k = if (dist > 0.05) stepLen / dist else 0.0
        val nx = holo.m_20185_() + dx * k
        val nz = holo.m_20189_() + dz * k
        // Высота меняется не больше чем на 0.25 за тик.
        val ny = holo.m_20186_() + dy.coerceIn(-0.25, 0.25)
        holo.m_7678_(nx, ny, nz, yaw, 0f)
        holo.m_20334_(0.0, 0.0, 0.0)   // скорость обнуляем
        return false
    }

    // --- копия на диск: config/dispersion/paths/<имя>.json ---

    private fun pathsDir(): Path =
        FMLPaths.CONFIGDIR.get().resolve("dispersion").resolve("paths")

    /**
     * Builds the JSON by hand with three decimals for coordinates and two for yaw, one point array
     * per line; the name goes in as is, both as the file name and the name field. Any failure is
     * only logged.
     */
    private fun export(name: String, points: List<Point>) {
        runCatching {
            val dir = pathsDir()
            dir.toFile().mkdirs()
            val pts = points.joinToString(",\n") { p ->
                "    [%.3f, %.3f, %.3f, %.2f]".format(Locale.ROOT, p.x, p.y, p.z, p.yaw)
            }
            dir.resolve("$name.json").toFile().writeText(
                "{\n  \"name\": \"$name\",\n  \"points\": [\n$pts\n  ]\n}\n")
        }.onFailure { MorpgLog.LOG.warn("dpath: файл не записан: {}", it.toString()) }
    }

    private fun removeFile(name: String) {
        // Both an exception and a false result from delete are ignored.
        runCatching { pathsDir().resolve("$name.json").toFile().delete() }
    }

    /**
     * Точка маршрута, ближайшая к блоку по XZ.
     * null — маршрута нет или он пуст.
     */
    fun nearestPoint(level: ServerLevel, name: String, pos: BlockPos): Point? {
        // Compares squared XZ distance to the block's centre, so no square root is needed, and
        // ignores height. For pos (10, y, 10), a point at x 11, z 10 scores 0.25 and one at x 10,
        // z 12 scores 2.5, so the first wins; an empty route also gives null through minByOrNull.
        val pts = Routes.get(level).routes[name] ?: return null
        return pts.minByOrNull {
            val dx = it.x - (pos.m_123341_() + 0.5)
            val dz = it.z - (pos.m_123343_() + 0.5)
            dx * dx + dz * dz
        }
    }
}
