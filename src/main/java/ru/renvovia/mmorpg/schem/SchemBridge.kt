/*
 * Connects the Forge world to the SchemFormat binding. Block states become "namespace:id[props]"
 * strings and back through the Forge block registry and SchemStateCodec, and Minecraft NBT
 * converts to and from the NbtTag tree for entities. capture reads a box of the level into
 * SchemData as a palette of state strings plus a flat index array, and keeps hanging entities with
 * offsets from the box's min corner. placeEntities restores those entities, and block placement is
 * queued as a PlaceJob on SchemPlaceTicker. The one lazily loaded table is passed to every read
 * and write.
 */
package ru.renvovia.mmorpg.schem

import java.io.File
import java.io.IOException

import net.minecraft.core.BlockPos
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.entity.Entity
import net.minecraft.world.level.Level
import net.minecraft.world.level.block.Blocks
import net.minecraft.world.level.block.state.BlockState
import net.minecraftforge.registries.ForgeRegistries

/** Мост NBT/File между биндингом SchemFormat и Forge. */
object SchemBridge {

    /**
     * Loaded on first access, then shared by loadJavaSchem, saveBedrockSchem and selfTest.
     */
    val table: BlockStateTable by lazy { BlockStateTable.load() }

    /** Базовая директория .schem (создаётся). */
    fun dir(): File {
        // The relative path resolves against the process working directory, and mkdirs is called
        // on every call.
        val d = File("schematics")
        d.mkdirs()
        return d
    }

    /** name -> File "name.schem" в schematics (без выхода за корень). */
    fun resolve(name: String): File {
        // Only the last path segment survives, so "../x/house.schem" becomes "house" and the
        // result is schematics/house.schem.
        val clean = File(name.removeSuffix(".schem")).name  // только имя, без путей
        return File(dir(), "$clean.schem")
    }

    /**
     * The result carries the data, the format version and the unmapped count, which selfTest
     * reports.
     */
    fun loadJavaSchem(file: File): SchemReadResult = SchemFormat.read(file, table)

    /**
     * v2 selects format version 2, otherwise 3. selfTest reports the returned count as
     * unmappedWrite.
     */
    fun saveBedrockSchem(file: File, d: SchemData, v2: Boolean = false): Int =
        SchemFormat.write(file, d, if (v2) 2 else 3, table, "mmorpg")

    fun parseJavaState(s: String): BlockState {
        // "minecraft:oak_stairs[facing=north]" gives id "minecraft:oak_stairs" and props
        // "facing=north". Without '[' props is empty.
        val id = s.substringBefore('[')
        val block = ForgeRegistries.BLOCKS.getValue(ResourceLocation(id))
            ?: return Blocks.AIR.defaultBlockState()
        val props = s.substringAfter('[', "").removeSuffix("]")
        return SchemStateCodec.applyProps(block.defaultBlockState(), props)
    }

    /**
     * A block with no registry key is written as air rather than failing.
     */
    fun formatJavaState(st: BlockState): String {
        val id = ForgeRegistries.BLOCKS.getKey(st.block) ?: return "minecraft:air"
        return SchemStateCodec.format(st, id.toString())
    }

    fun capture(level: Level, min: BlockPos, max: BlockPos, name: String): SchemData {
        // Corners are normalised per axis, so the two positions may be given in any order.
        val mn = BlockPos(minOf(min.x, max.x), minOf(min.y, max.y), minOf(min.z, max.z))
        val mx = BlockPos(maxOf(min.x, max.x), maxOf(min.y, max.y), maxOf(min.z, max.z))
        // Sizes are inclusive: x from 10 to 12 gives w = 3.
        val w = mx.x - mn.x + 1; val h = mx.y - mn.y + 1; val l = mx.z - mn.z + 1
        // The product is taken as Long so it cannot wrap before the check. After it passes, w * h
        // * l fits the IntArray size.
        require(w.toLong() * h * l <= 64_000_000L) { "box too large: ${w}x${h}x${l}" }

        val ids = IntArray(w * h * l)
        val states = ArrayList<String>()
        // Air is always palette entry 0, even if the box holds no air.
        states += "minecraft:air"
        val index = HashMap<String, Int>(); index["minecraft:air"] = 0

        // y outer, z middle, x inner matches the index x + z*w + y*w*l. With w=3 and l=2, cell
        // (1,1,0) in (x,y,z) lands at 1 + 0 + 6 = 7.
        for (sy in 0 until h) for (sz in 0 until l) for (sx in 0 until w) {
            val st = formatJavaState(level.getBlockState(mn.offset(sx, sy, sz)))
            // A new state string is appended and gets the next index, so the palette is in
            // first-seen order.
            val idx = index.getOrPut(st) { states += st; states.size - 1 }
            ids[sx + sz * w + sy * w * l] = idx
        }

        // Сущности внутри бокса: сохраняем NBT + позицию относительно угла; UUID убираем.
        val ents = ArrayList<NbtTag>()
        // A failure while collecting entities is only logged, and the block data is still
        // returned.
        runCatching {
            // The upper bounds are mn + size, so the far blocks are covered to their outer faces.
            val aabb = net.minecraft.world.phys.AABB(
                mn.x.toDouble(), mn.y.toDouble(), mn.z.toDouble(),
                (mn.x + w).toDouble(), (mn.y + h).toDouble(), (mn.z + l).toDouble())
            for (e in level.getEntitiesOfClass(Entity::class.java, aabb)) {
                // Только повешенные (картины/рамки).
                if (e is net.minecraft.world.entity.decoration.HangingEntity) {
                    val tag = net.minecraft.nbt.CompoundTag()
                    e.saveWithoutId(tag)
                    // saveWithoutId НЕ добавляет "id" — без явного id
                    // тип сущности не восстановится при вставке.
                    net.minecraft.world.entity.EntityType.getKey(e.type)
                        ?.let { tag.putString("id", it.toString()) }
                    tag.remove("UUID")                 // иначе при повторной вставке будут дубли UUID
                    // Offsets are doubles from the min corner, so the fractional position of a
                    // hanging entity is kept.
                    tag.putDouble("dsx", e.x - mn.x)
                    tag.putDouble("dsy", e.y - mn.y)
                    tag.putDouble("dsz", e.z - mn.z)
                    ents += nbtOf(tag)
                }
            }
        }.onFailure { err ->
            ru.renvovia.mmorpg.core.MorpgLog.LOG.warn(
                "schem capture {}: сущности не сняты: {}", name, err.toString())
        }

        return SchemData(w, h, l, intArrayOf(mn.x, mn.y, mn.z), intArrayOf(0, 0, 0),
            ids, states.toTypedArray(), name, ents)
    }

    // ---- MC NBT <-> вендоренный NbtTag (для сущностей) ----
    private fun nbtOf(tag: net.minecraft.nbt.CompoundTag): NbtTag.NbtCompound {
        val out = NbtTag.NbtCompound()
        // Keys whose tag comes back null are skipped.
        for (k in tag.allKeys) tag.get(k)?.let { out.entries[k] = convert(it) }
        return out
    }

    private fun convert(t: net.minecraft.nbt.Tag): NbtTag = when (t) {
        is net.minecraft.nbt.ByteTag -> NbtTag.NbtByte(t.asByte.toInt())
        is net.minecraft.nbt.ShortTag -> NbtTag.NbtShort(t.asShort.toInt())
        is net.minecraft.nbt.IntTag -> NbtTag.NbtInt(t.asInt)
        is net.minecraft.nbt.LongTag -> NbtTag.NbtLong(t.asLong)
        is net.minecraft.nbt.FloatTag -> NbtTag.NbtFloat(t.asFloat)
        is net.minecraft.nbt.DoubleTag -> NbtTag.NbtDouble(t.asDouble)
        is net.minecraft.nbt.StringTag -> NbtTag.NbtString(t.asString)
        is net.minecraft.nbt.ByteArrayTag -> NbtTag.NbtByteArray(t.asByteArray)
        is net.minecraft.nbt.IntArrayTag -> NbtTag.NbtIntArray(t.asIntArray)
        is net.minecraft.nbt.LongArrayTag -> NbtTag.NbtLongArray(t.asLongArray)
        is net.minecraft.nbt.ListTag -> {
            // An empty list is labelled as a compound list (10). Otherwise the first element
            // decides the type.
            val elt = if (t.isEmpty()) 10 else elementType(t[0])
            NbtTag.NbtList(elt, t.map { convert(it) }.toMutableList())
        }
        is net.minecraft.nbt.CompoundTag -> nbtOf(t)
        else -> NbtTag.NbtString(t.asString)   // безопасный фолбэк
    }

    /**
     * These are the standard NBT tag ids, and an unknown kind maps to 8 (string) to match
     * convert's fallback.
     */
    private fun elementType(t: net.minecraft.nbt.Tag): Int = when (t) {
        is net.minecraft.nbt.ByteTag -> 1; is net.minecraft.nbt.ShortTag -> 2
        is net.minecraft.nbt.IntTag -> 3; is net.minecraft.nbt.LongTag -> 4
        is net.minecraft.nbt.FloatTag -> 5; is net.minecraft.nbt.DoubleTag -> 6
        is net.minecraft.nbt.ByteArrayTag -> 7; is net.minecraft.nbt.StringTag -> 8
        is net.minecraft.nbt.ListTag -> 9; is net.minecraft.nbt.CompoundTag -> 10
        is net.minecraft.nbt.IntArrayTag -> 11; is net.minecraft.nbt.LongArrayTag -> 12
        else -> 8
    }

    /** Ставит сохранённые сущности. Best-effort: сбой одной не рушит остальное. */
    fun placeEntities(level: ServerLevel, origin: BlockPos, d: SchemData) {
        for (raw in d.entities) {
            // Entries that are not compounds are ignored.
            val c = raw as? NbtTag.NbtCompound ?: continue
            // ОДИН runCatching на всё преобразование+спаун: сбой одной сущности
            // (в т.ч. тип вне registry) не должен ронять вызывающий код.
            runCatching {
                val tag = net.minecraft.nbt.CompoundTag()
                for ((k, v) in c.entries) tag.put(k, back(v))
                // A missing or non-double offset defaults to 0, which puts the entity at the
                // origin on that axis.
                val dx = (c.entries["dsx"] as? NbtTag.NbtDouble)?.v ?: 0.0
                val dy = (c.entries["dsy"] as? NbtTag.NbtDouble)?.v ?: 0.0
                val dz = (c.entries["dsz"] as? NbtTag.NbtDouble)?.v ?: 0.0
                // The helper keys are removed so only entity data reaches the loader.
                tag.remove("dsx"); tag.remove("dsy"); tag.remove("dsz")
                // The stored Pos minus the offset gives the capture corner, so TileX/TileY/TileZ
                // move by the same amount as the paste point.
                val oldPos = tag.getList("Pos", 6)
                if (oldPos.size == 3 && tag.contains("TileX")) {
                    tag.putInt("TileX", tag.getInt("TileX") + origin.x - Math.round(oldPos.getDouble(0) - dx).toInt())
                    tag.putInt("TileY", tag.getInt("TileY") + origin.y - Math.round(oldPos.getDouble(1) - dy).toInt())
                    tag.putInt("TileZ", tag.getInt("TileZ") + origin.z - Math.round(oldPos.getDouble(2) - dz).toInt())
                }
                // Позиция — точка вставки плюс сохранённое смещение dsx/dsy/dsz.
                val pos = net.minecraft.nbt.ListTag()
                // The origin plus the offset gives the position. Origin x 100 and dsx 2.5 give
                // 102.5.
                pos.add(net.minecraft.nbt.DoubleTag.valueOf(origin.x + dx))
                pos.add(net.minecraft.nbt.DoubleTag.valueOf(origin.y + dy))
                pos.add(net.minecraft.nbt.DoubleTag.valueOf(origin.z + dz))
                // This replaces any Pos in the stored tag, so the entity moves with the paste
                // point.
                tag.put("Pos", pos)
                // Тип: добавляем "id", если его нет (saveWithoutId его не пишет).
                if (!tag.contains("id")) {
                    val type = when {
                        // Only paintings are recognised, by a "variant" or "TileX" key. Other
                        // entities without an id are left untyped.
                        tag.contains("variant") || tag.contains("TileX") -> "minecraft:painting"
                        else -> null               // неизвестно → не угадываем
                    }
                    if (type != null) tag.putString("id", type)
                }
                // Entities are loaded with an identity mapper, and a null result means nothing is
                // added to the level.
                val e = net.minecraft.world.entity.EntityType.loadEntityRecursive(tag, level) { it }
                if (e != null) level.addFreshEntity(e)
            }.onFailure { err ->
                ru.renvovia.mmorpg.core.MorpgLog.LOG.warn(
                    "schem place: сущность не поставлена: {}", err.toString())
            }
        }
    }

    /**
     * The list's stored element type is not used here. ListTag takes its type from the added
     * elements.
     */
    private fun back(t: NbtTag): net.minecraft.nbt.Tag = when (t) {
        is NbtTag.NbtByte -> net.minecraft.nbt.ByteTag.valueOf(t.v.toByte())
        is NbtTag.NbtShort -> net.minecraft.nbt.ShortTag.valueOf(t.v.toShort())
        is NbtTag.NbtInt -> net.minecraft.nbt.IntTag.valueOf(t.v)
        is NbtTag.NbtLong -> net.minecraft.nbt.LongTag.valueOf(t.v)
        is NbtTag.NbtFloat -> net.minecraft.nbt.FloatTag.valueOf(t.v)
        is NbtTag.NbtDouble -> net.minecraft.nbt.DoubleTag.valueOf(t.v)
        is NbtTag.NbtString -> net.minecraft.nbt.StringTag.valueOf(t.v)
        is NbtTag.NbtByteArray -> net.minecraft.nbt.ByteArrayTag(t.v)
        is NbtTag.NbtIntArray -> net.minecraft.nbt.IntArrayTag(t.v)
        is NbtTag.NbtLongArray -> net.minecraft.nbt.LongArrayTag(t.v)
        is NbtTag.NbtList -> net.minecraft.nbt.ListTag().apply { t.items.forEach { add(back(it)) } }
        is NbtTag.NbtCompound -> net.minecraft.nbt.CompoundTag().also { ct ->
            t.entries.forEach { (k, v) -> ct.put(k, back(v)) }
        }
    }

    /**
     * The counters are vars that start at zero when the job is created, so progress can be kept on
     * the job itself.
     */
    class PlaceJob(val level: ServerLevel, val origin: BlockPos, val d: SchemData,
                   val keepAir: Boolean, var idx: Int = 0, var placed: Int = 0,
                   var skipped: Int = 0, val onDone: (() -> Unit)? = null) {
        /**
         * This is recomputed on each access as the block count. A 3x2x2 box gives 12.
         */
        val total get() = d.width * d.height * d.length
    }

    /** Ставит вставку в очередь SchemPlaceTicker. */
    fun schedulePlace(level: ServerLevel, origin: BlockPos, d: SchemData,
                      keepAir: Boolean = false, onDone: (() -> Unit)? = null) {
        SchemPlaceTicker.enqueue(PlaceJob(level, origin, d, keepAir, onDone = onDone))
    }

    /** Самопроверка: читает файл, пишет его во временный в той же версии, читает снова и считает расхождения id. */
    @Throws(IOException::class)
    fun selfTest(file: File): String {
        val r1 = SchemFormat.read(file, table)
        // The temp file sits in the schematics directory and is deleted in finally even if write
        // or read throws.
        val tmp = File.createTempFile("rt_", ".schem", dir())
        try {
            // The file is written back in the version it was read with, so the versions match.
            val un1 = SchemFormat.write(tmp, r1.data, r1.version, table, "mmorpg-selftest")
            val r2 = SchemFormat.read(tmp, table)
            // diff is -1 when dimensions differ. Otherwise it counts cells whose palette index
            // changed, so a reordered palette also counts.
            val diff = if (r2.data.width == r1.data.width && r2.data.height == r1.data.height &&
                r2.data.length == r1.data.length)
                r1.data.ids.indices.count { r1.data.ids[it] != r2.data.ids[it] }
            else -1
            return "v${r1.version} ${r1.data.width}x${r1.data.height}x${r1.data.length} " +
                "unmappedRead=${r1.unmapped} unmappedWrite=$un1 diff=$diff"
        } finally { tmp.delete() }
    }

}
