/*
 * Adds protection and paintings to a structure that world generation already builds from a
 * template. When a server chunk loads, chests whose loot table equals LOOT are traced back to a
 * started dispersion:taiga_fox structure. The instance's bounds are then recorded in the saved
 * Data and in StructureIndex, and paintings from the JSON meta are hung at rotated positions;
 * placeHere does the same for a copy placed by hand. The recorded boxes, widened by PAD, are the
 * only state the break, place and explosion handlers check, so generated copies get no protection
 * while meta cannot be read.
 */
package ru.renvovia.mmorpg.core.world

import com.google.gson.JsonArray
import com.google.gson.JsonParser
import net.minecraft.core.BlockPos
import net.minecraft.core.Direction
import net.minecraft.core.registries.Registries
import net.minecraft.nbt.CompoundTag
import net.minecraft.nbt.IntArrayTag
import net.minecraft.nbt.ListTag
import net.minecraft.resources.ResourceKey
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.level.ServerLevel
import net.minecraft.util.RandomSource
import net.minecraft.world.entity.decoration.Painting
import net.minecraft.world.level.block.Rotation
import net.minecraft.world.level.block.entity.BlockEntity
import net.minecraft.world.level.block.entity.ChestBlockEntity
import net.minecraft.world.level.chunk.LevelChunk
import net.minecraft.world.level.levelgen.Heightmap
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate
import net.minecraft.world.level.saveddata.SavedData
import net.minecraft.world.phys.AABB
import net.minecraftforge.event.level.BlockEvent
import net.minecraftforge.event.level.ChunkEvent
import net.minecraftforge.event.level.ExplosionEvent
import net.minecraftforge.eventbus.api.SubscribeEvent
import net.minecraftforge.fml.common.Mod
import ru.renvovia.mmorpg.core.MorpgLog.LOG
import ru.renvovia.mmorpg.core.entity.HoloEntity
import ru.renvovia.mmorpg.core.entity.MorpgEntityTypes

/**
 * Таёжное святилище лисиц.
 *
 * Форма и убранство берутся из шаблона data/dispersion/structures/taiga_fox.nbt;
 * структура генерируется ванильно. Наш добавочный слой:
 *  — вешает встроенные Minecraft-картины на позиции из меты;
 *  — кладёт флаг-бокс как паспорт экземпляра;
 *  — защищает: ломать, ставить блоки и взрывать здание нельзя (зазор PAD блоков).
 */
@Mod.EventBusSubscriber(modid = "dispersion", bus = Mod.EventBusSubscriber.Bus.FORGE)
object TaigaFoxShrine {

    /** Шаблон в data/dispersion/structures/taiga_fox.nbt. */
    const val SCHEM = "taiga_fox"
    /**
     * Compared exactly with the LootTable string of each chest; chests with no loot table, or any
     * other one, are ignored.
     */
    const val LOOT = "dispersion:chests/taiga_fox"
    /**
     * Inclusive margin on every axis: a box running 100..120 on one axis protects 95..125 on it.
     */
    const val PAD = 5

    /**
     * pos is local to the template, and facing is a numeric code that placePaintings turns into a
     * Direction.
     */
    private class PaintingSpot(val pos: BlockPos, val variant: String, val facing: Int)
    /**
     * Only size and paintings are used below; size[0] and size[2] are the template extents that
     * rotateLocal mirrors against.
     */
    private class Meta(
        val size: IntArray,
        val chests: List<BlockPos>,
        val probes: List<Pair<BlockPos, String>>,
        val paintings: List<PaintingSpot>,
    )

    /**
     * Read on first access only; a null result is kept too, so a missing or broken meta disables
     * chunk-load detection until restart.
     */
    private val meta: Meta? by lazy { loadMeta() }

    private fun loadMeta(): Meta? {
        // Any parse error, such as a missing size, chests or probes array or a too-short entry, is
        // logged and turns into null rather than throwing.
        return runCatching {
            val path = "/data/dispersion/structure_meta/$SCHEM.json"
            val text = javaClass.getResourceAsStream(path)?.bufferedReader()?.use { it.readText() }
            if (text == null) { LOG.warn("taiga_fox: нет ресурса {}", path); return@runCatching null }
            val o = JsonParser.parseString(text).asJsonObject
            val size = o.getAsJsonArray("size").map { it.asInt }.toIntArray()
            val chests = o.getAsJsonArray("chests").map {
                val v = it.asJsonArray; BlockPos(v[0].asInt, v[1].asInt, v[2].asInt) }
            val probes = o.getAsJsonArray("probes").map {
                val v = it.asJsonArray; BlockPos(v[0].asInt, v[1].asInt, v[2].asInt) to v[3].asString }
            // paintings is optional: a missing array gives an empty list, and placePaintings then
            // returns at once.
            val paintings = (o.getAsJsonArray("paintings") ?: JsonArray()).map {
                val v = it.asJsonArray
                PaintingSpot(BlockPos(v[0].asInt, v[1].asInt, v[2].asInt), v[3].asString, v[4].asInt)
            }
            Meta(size, chests, probes, paintings)
        }.onFailure { LOG.warn("taiga_fox: мета не прочитана: {}", it.toString()) }.getOrNull()
    }

    // ── флаг-бокс (паспорт экземпляра структуры, персистентное состояние)
    class Data : SavedData() {
        /**
         * Each pair is the inclusive min and max corner of one instance; mark and reset call
         * m_77762_ after every change.
         */
        val boxes = ArrayList<Pair<BlockPos, BlockPos>>()

        /**
         * Each pair becomes one six-int IntArrayTag, first pos then second, which load reads back
         * as indices 0–2 and 3–5.
         */
        override fun m_7176_(tag: CompoundTag): CompoundTag {
            val list = ListTag()
            for ((a, b) in boxes) list.add(IntArrayTag(intArrayOf(a.m_123341_(), a.m_123342_(), a.m_123343_(),
                b.m_123341_(), b.m_123342_(), b.m_123343_())))
            tag.m_128365_("boxes", list)
            return tag
        }

        companion object {
            private const val NAME = "dispersion_taiga_fox"
            /**
             * Passes load for a stored state and ::Data for a fresh one, under NAME, so callers
             * always get a usable Data.
             */
            fun get(level: ServerLevel): Data = level.m_8895_().m_164861_(::load, ::Data, NAME)
            fun load(tag: CompoundTag): Data {
                val d = Data()
                // 11 — тип тега IntArray
                val list = tag.m_128437_("boxes", 11)
                for (t in list) {
                    // Entries that are not IntArrayTag, or whose length is not 6, are skipped
                    // silently rather than failing the load.
                    val a = (t as? IntArrayTag)?.m_128648_() ?: continue
                    if (a.size == 6) d.boxes.add(BlockPos(a[0], a[1], a[2]) to BlockPos(a[3], a[4], a[5]))
                }
                return d
            }
        }
    }

    /** Разметка одной поставленной копии (реальные мировые координаты). */
    private class Placed(val origin: BlockPos, val rotation: Rotation, val min: BlockPos, val max: BlockPos)

    /** Размечает экземпляр в Data + StructureIndex. Идемпотентно по min. */
    private fun mark(level: ServerLevel, placed: Placed) {
        val data = Data.get(level)
        /**
         * Identity is the min corner alone, so a repeated chunk load or a second chest of the same
         * instance adds nothing.
         */
        if (data.boxes.any { it.first == placed.min }) return   // уже размечен
        data.boxes.add(placed.min to placed.max); data.m_77762_()
        /**
         * For min 100 and max 120 on the first axis, the index point gets (100+120)/2 = 110 and
         * the size 120−100+1 = 21; the second component stays at min's value.
         */
        StructureIndex.get(level).add(
            SCHEM, BlockPos((placed.min.m_123341_() + placed.max.m_123341_()) / 2, placed.min.m_123342_(),
                (placed.min.m_123343_() + placed.max.m_123343_()) / 2),
            placed.min, placed.max.m_123341_() - placed.min.m_123341_() + 1,
            placed.max.m_123342_() - placed.min.m_123342_() + 1,
            placed.max.m_123343_() - placed.min.m_123343_() + 1,
        )
        LOG.info("taiga_fox: структура на {}, {}, {} (поворот {}) — включена защита",
            placed.min.m_123341_(), placed.min.m_123342_(), placed.min.m_123343_(), placed.rotation)
    }

    /** Смещение холо от центра бокса. */
    private const val HOLO_OFFSET_X = 1
    private const val HOLO_OFFSET_Z = -6
    private const val HOLO_IN_SHRINE = false
    private const val HOLO_YAW = -90f

    /** Холо рядом с центром экземпляра: ищем свою радиусом 28 блоков; если есть —
     *  ближайшую переставляем, когда она стоит и отошла дальше чем на 2 блока;
     *  если нет — спавним новую. */
    private fun spawnHolo(level: ServerLevel, placed: Placed) {
        val cx = (placed.min.m_123341_() + placed.max.m_123341_()) / 2 + HOLO_OFFSET_X
        val cz = (placed.min.m_123343_() + placed.max.m_123343_()) / 2 + HOLO_OFFSET_Z
        // На полу внутри поля: y = пол бокса (локально 0) + 2.
        val y = placed.min.m_123342_() + 2.0
        val tx = cx + 0.5
        val tz = cz + 0.5
        val probe = BlockPos(cx, placed.min.m_123342_() + 1, cz)
        val near = level.m_45976_(HoloEntity::class.java, AABB(probe).m_82400_(28.0))
        if (near.isNotEmpty()) {
            val keep = near.minByOrNull { it.m_20275_(tx, y, tz) } ?: return
            if (!keep.isWalking() && keep.m_20275_(tx, y, tz) > 4.0) { keep.m_7678_(tx, y, tz, HOLO_YAW, 0f)
                LOG.info("taiga_fox: Холо переставлена в {}, {}, {}", tx, y, tz) }
            return
        }
        val holo = MorpgEntityTypes.HOLO.get().m_20615_(level) ?: return
        holo.m_7678_(tx, y, tz, HOLO_YAW, 0f)
        if (level.m_7967_(holo))
            LOG.info("taiga_fox: Холо заспавлена в {}, {}, {}", tx, y, tz)
    }

    // ── авто-детект: при загрузке чанка находим сундуки экземпляра по таблице лута.
    @SubscribeEvent @JvmStatic
    fun onChunkLoad(event: ChunkEvent.Load) {
        // Only server levels are handled, and nothing happens until meta has loaded, which also
        // means no marking.
        val level = event.level as? ServerLevel ?: return
        val m = meta ?: return
        val chunk = event.chunk as? LevelChunk ?: return
        val chests = chunk.m_62954_().values.filterIsInstance<ChestBlockEntity>()
        if (chests.isEmpty()) return   // дешёвый гейт: в чанке нет сундуков — мимо
        for (be in chests) {
            // The cheap string check runs first, so the structure lookup in placedAt is done only
            // for matching chests.
            if (lootTableOf(be) != LOOT) continue
            val placed = placedAt(level, be.m_58899_()) ?: continue   // это не наш экземпляр
            // mark идемпотентна по min, картины не дублируются — повторная загрузка чанка безопасна.
            mark(level, placed)
            placePaintings(level, placed, m)
            // НЕ return: проверяем остальные сундуки чанка.
        }
    }

    /** Экземпляр структуры в позиции сундука по старту структуры. null — не наш экземпляр. */
    private fun placedAt(level: ServerLevel, pos: BlockPos): Placed? = runCatching {
        // Looks up dispersion:taiga_fox in the level's registry; a missing entry, no start at the
        // chest's position or no pieces gives null.
        val reg = level.m_9598_().m_175515_(Registries.f_256944_)
        val key = ResourceKey.m_135785_(Registries.f_256944_, ResourceLocation("dispersion", SCHEM))
        val structure = reg.m_6246_(key) ?: return@runCatching null
        val start = level.m_215010_().m_220494_(pos, structure) ?: return@runCatching null
        if (!start.m_73603_()) return@runCatching null
        // Only the first piece is used: its bounds give both origin and min, its values the max
        // corner, and its Rotation drives painting placement.
        val piece = start.m_73602_().firstOrNull() ?: return@runCatching null
        val b = piece.m_73547_()
        val origin = BlockPos(b.m_162395_(), b.m_162396_(), b.m_162398_())
        Placed(origin, piece.m_6830_(), origin, BlockPos(b.m_162399_(), b.m_162400_(), b.m_162401_()))
    }.onFailure { LOG.warn("taiga_fox: структура не опознана: {}", it.toString()) }.getOrNull()

    /** Поворачивает локальную позицию шаблона под rotation (size — размер шаблона). */
    private fun rotateLocal(p: BlockPos, size: IntArray, rot: Rotation): BlockPos = when (rot) {
        // Keeps the template's footprint in the same corner: with size[2]=7 and a point whose
        // m_123343_ is 3 and m_123341_ is 2, CLOCKWISE_90 yields x = 7−1−3 = 3 and z = 2, with y
        // unchanged.
        Rotation.NONE -> p
        Rotation.CLOCKWISE_90 -> BlockPos(size[2] - 1 - p.m_123343_(), p.m_123342_(), p.m_123341_())
        Rotation.CLOCKWISE_180 -> BlockPos(size[0] - 1 - p.m_123341_(), p.m_123342_(), size[2] - 1 - p.m_123343_())
        // Uses size[0] here and in CLOCKWISE_180, so size must hold at least three ints or the
        // call throws.
        Rotation.COUNTERCLOCKWISE_90 -> BlockPos(p.m_123343_(), p.m_123342_(), size[0] - 1 - p.m_123341_())
    }

    /**
     * Each spot is rotated into the instance's frame, then offset from origin to get a world
     * position.
     */
    private fun placePaintings(level: ServerLevel, placed: Placed, m: Meta) {
        if (m.paintings.isEmpty()) return
        val reg = level.m_9598_().m_175515_(Registries.f_256836_)
        for (spot in m.paintings) {
            val local = rotateLocal(spot.pos, m.size, placed.rotation)
            val pos = placed.origin.m_7918_(local.m_123341_(), local.m_123342_(), local.m_123343_())
            // Идемпотентность: не ставим вторую, если в шести блоках уже висит картина.
            if (level.m_45976_(Painting::class.java,
                    AABB(pos).m_82400_(6.0)).isNotEmpty()) continue
            // A variant string that does not parse as a ResourceLocation is skipped without a log
            // line.
            val id = ResourceLocation.m_135820_(spot.variant) ?: continue
            val variant = reg.m_203636_(ResourceKey.m_135785_(Registries.f_256836_, id))
                .orElse(null)
            if (variant == null) {
                LOG.warn("taiga_fox: нет варианта картины {}", spot.variant); continue
            }
            // Codes 0, 1 and 2 map as shown; any other value, negative ones included, falls
            // through to EAST.
            val facing = when (spot.facing) {
                0 -> Direction.SOUTH; 1 -> Direction.WEST; 2 -> Direction.NORTH; else -> Direction.EAST
            }
            // Смотрит в тот же мир, куда мы вставили копию: вращение шаблона
            // по y — то же, что вращение лицевой стороны холста в мире.
            val dir = placed.rotation.m_55954_(facing)
            // A failed spawn is logged and the loop goes on to the next spot, so one bad painting
            // does not stop the rest.
            runCatching { level.m_7967_(Painting(level, pos, dir, variant)) }
                .onFailure { LOG.warn("taiga_fox: картина не встала на {}: {}", pos, it.toString()) }
        }
    }

    /**
     * Reads the block entity's saved tag, so a chest counts as ours only while its LootTable key
     * is still present.
     */
    private fun lootTableOf(be: BlockEntity): String? {
        val tag = be.m_187482_()
        // 8 — тип тега String
        return if (tag.m_128425_("LootTable", 8)) tag.m_128461_("LootTable") else null
    }

    /**
     * Null when the template cannot be found, which placeHere reports and treats as failure.
     */
    private fun template(level: ServerLevel): StructureTemplate? =
        level.m_7654_().m_236738_().m_230407_(ResourceLocation("dispersion", SCHEM)).orElse(null)

    /** Ручная постановка шаблона с центром в center на поверхности. */
    fun placeHere(level: ServerLevel, center: BlockPos): Boolean {
        val t = template(level) ?: run {
            LOG.warn("taiga_fox: нет шаблона data/{}/structures/{}.nbt", "dispersion", SCHEM); return false
        }
        val size = t.m_163801_()
        // Встаём на землю: низ шаблона — на блок ниже поверхности.
        val ground = level.m_6924_(Heightmap.Types.WORLD_SURFACE,
            center.m_123341_(), center.m_123343_())
        // The template is centred on center: with center 100 and a size of 9, origin is 100−4 = 96
        // and the copy spans 96..104.
        val origin = BlockPos(center.m_123341_() - size.m_123341_() / 2, ground - 1,
            center.m_123343_() - size.m_123343_() / 2)
        // Чанки под шаблоном подгружаем сами.
        val minCx = origin.m_123341_() shr 4; val maxCx = (origin.m_123341_() + size.m_123341_() - 1) shr 4
        val minCz = origin.m_123343_() shr 4; val maxCz = (origin.m_123343_() + size.m_123343_() - 1) shr 4
        for (cx in minCx..maxCx) for (cz in minCz..maxCz) level.m_6325_(cx, cz)
        val ok = t.m_230328_(level, origin, origin,
            StructurePlaceSettings(), RandomSource.m_216327_(), 3)
        if (!ok) { LOG.warn("taiga_fox: шаблон не встал в {}, {}, {}", origin.m_123341_(), origin.m_123342_(),
            origin.m_123343_()); return false }
        // Rotation.NONE matches the StructurePlaceSettings passed above, which set no rotation;
        // max is origin plus size minus one on each axis.
        val placed = Placed(origin, Rotation.NONE, origin,
            origin.m_7918_(size.m_123341_() - 1, size.m_123342_() - 1, size.m_123343_() - 1))
        mark(level, placed)
        // Paintings are skipped silently if meta is null, but the box is still marked and
        // protected.
        meta?.let { placePaintings(level, placed, it) }
        LOG.info("taiga_fox: поставлено {}x{}x{} в {}, {}, {}", size.m_123341_(), size.m_123342_(), size.m_123343_(),
            origin.m_123341_(), origin.m_123342_(), origin.m_123343_())
        return true
    }

    /**
     * Lists every recorded box as its min and max corners, or a hint about vanilla generation when
     * there are none.
     */
    fun status(level: ServerLevel): String {
        val boxes = Data.get(level).boxes
        if (boxes.isEmpty()) return "taiga_fox: экземпляров не найдено. " +
            "Генерация — ванильная: /locate structure dispersion:taiga_fox (нужен мир с включённой генерацией структур)"
        return boxes.joinToString("; ") { (a, b) ->
            "taiga_fox: ${a.m_123341_()} ${a.m_123342_()} ${a.m_123343_()} .. ${b.m_123341_()} ${b.m_123342_()} ${b.m_123343_()}"
        }
    }

    /**
     * Drops all recorded boxes and so all protection; the next chunk load holding a matching chest
     * marks that instance again.
     */
    fun reset(level: ServerLevel) {
        val data = Data.get(level)
        data.boxes.clear(); data.m_77762_()
    }

    // ── защита флаг-боксом с зазором PAD блоков ───────────────────────────────
    fun isProtected(level: ServerLevel, pos: BlockPos): Boolean =
        Data.get(level).boxes.any { (min, max) ->
            pos.m_123341_() in (min.m_123341_() - PAD)..(max.m_123341_() + PAD) &&
            pos.m_123342_() in (min.m_123342_() - PAD)..(max.m_123342_() + PAD) &&
            pos.m_123343_() in (min.m_123343_() - PAD)..(max.m_123343_() + PAD)
        }

    /**
     * Cancels any block break inside a padded box, whoever the breaker is.
     */
    @SubscribeEvent @JvmStatic
    fun onBreak(event: BlockEvent.BreakEvent) {
        val level = event.level as? ServerLevel ?: return
        if (isProtected(level, event.pos)) event.isCanceled = true
    }

    /**
     * Cancels placement by an entity inside a padded box.
     */
    @SubscribeEvent @JvmStatic
    fun onPlace(event: BlockEvent.EntityPlaceEvent) {
        val level = event.level as? ServerLevel ?: return
        if (isProtected(level, event.pos)) event.isCanceled = true
    }

    /**
     * Does not cancel the explosion; it only removes protected positions from the affected list,
     * so blocks outside the padding still break.
     */
    @SubscribeEvent @JvmStatic
    fun onExplode(event: ExplosionEvent.Detonate) {
        val level = event.level as? ServerLevel ?: return
        // Returns early when no boxes are recorded, so the per-block check is skipped in worlds
        // without instances.
        if (Data.get(level).boxes.isEmpty()) return
        event.affectedBlocks.removeIf { isProtected(level, it) }
    }

}
