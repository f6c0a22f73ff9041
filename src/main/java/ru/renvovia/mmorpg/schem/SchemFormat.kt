/*
 * Converts between .schem files in layouts 2 and 3 and SchemData. Reading unwraps an optional
 * Schematic compound, checks the size, rebuilds the palette, remaps every varint cell to an index
 * into a fresh state list and counts names BlockStateTable does not know. Writing builds a palette
 * in first-seen order, varint-encodes the cells and nests them where the requested layout expects.
 * Both directions use the cell order (y*length+z)*width+x that the tick placer also relies on.
 */
package ru.renvovia.mmorpg.schem

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

/** Чтение/запись .schem v2/v3. */
object SchemFormat {

    /** Читает шем → [SchemReadResult]. unmapped>0 ⇒ часть java-состояний нет в [BlockStateTable]. */
    fun read(file: File, table: BlockStateTable): SchemReadResult {
        // The root name decides the layout: a root not named Schematic that holds a Schematic
        // compound is treated as nested.
        val (rootName, root) = FileInputStream(file).use { NbtIO.readRoot(it) }
        // v3 заворачивает всё в "Schematic", v2 — плоско в корне.
        var s: NbtTag.NbtCompound = root
        var nested = false
        if (rootName != "Schematic") {
            val inner = root.entries["Schematic"] as? NbtTag.NbtCompound
            if (inner != null) { s = inner; nested = true }
        }
        // Without a Version tag the nesting decides: nested means 3, flat means 2.
        val version = (s.entries["Version"] as? NbtTag.NbtInt)?.v ?: if (nested) 3 else 2

        val width = s.short("Width");  val height = s.short("Height");  val length = s.short("Length")
        // Each side must be 1..32767; short() reads a short tag unsigned, so a stored -1 becomes
        // 65535 and is rejected here.
        require(width in 1 until 32768 && height in 1 until 32768 && length in 1 until 32768) {
            "bad schematic size ${width}x${height}x${length}"
        }
        // Computed in Long so the product cannot overflow before the cap; e.g. 1000x1000x100 is
        // 100,000,000 and fails.
        val volume = width.toLong() * length * height
        require(volume <= 64_000_000) { "schematic too large: $volume blocks" }
        volumeInt(volume)
        // A missing Offset becomes zeros; copyOf(3) later keeps exactly three values, padding with
        // zeros if shorter.
        val magic = (s.entries["Offset"] as? NbtTag.NbtIntArray)?.v ?: intArrayOf(0, 0, 0)

        val meta = s.entries["Metadata"] as? NbtTag.NbtCompound
        // Missing Metadata or a missing WEOffset key yields 0 through the nullable i() helper.
        val weOffset = intArrayOf(meta.i("WEOffsetX"), meta.i("WEOffsetY"), meta.i("WEOffsetZ"))
        val name = (meta?.entries?.get("Name") as? NbtTag.NbtString)?.v ?: file.nameWithoutExtension

        // Контейнер палитры+данных: v3 → s.Blocks{Palette,Data}; v2 → корень {Palette,BlockData|Data}.
        val container = when {
            version >= 3 && s.entries["Blocks"] is NbtTag.NbtCompound -> s.entries.getValue("Blocks").asCompound()
            version >= 3 && s.entries["Palette"] is NbtTag.NbtCompound -> s
            else -> s
        }
        val dataKey = pickDataKey(container)
        val paletteTag = container.entries["Palette"] as? NbtTag.NbtCompound
            ?: error("schematic has no Palette")

        // palette: schemId -> java-имя при декоде.
        val schemPalette = ArrayList<String>()
        var maxIdx = -1
        // Palette maps name to index; each index must lie in 0 until the entry count, and any
        // index left unassigned stays an empty string, later read as air.
        for ((k, v) in paletteTag.entries) {
            val idx = (v as NbtTag).asInt()
            require(idx in 0 until paletteTag.entries.size) { "bad palette index $idx for '$k'" }
            while (schemPalette.size <= idx) schemPalette.add("")
            schemPalette[idx] = k
            if (idx > maxIdx) maxIdx = idx
        }

        val blockBytes = container.entries.getValue(dataKey).asByteArray()
        // states[0] зарезервирован под воздух; остальное = id.
        var unmapped = 0
        // Slot 0 is always air, so each non-air palette entry gets a new slot from 1 upward in
        // palette order.
        val states = ArrayList<String>().apply { add("minecraft:air") }
        // schem-idx → наш id.
        val palRemap = IntArray(schemPalette.size)
        for (i in palRemap.indices) { palRemap[i] = -1 }
        val palKnownChecked = BooleanArray(schemPalette.size)
        for (i in schemPalette.indices) {
            val nameJ = schemPalette[i]
            if (nameJ.isEmpty() || nameJ == "minecraft:air") { palRemap[i] = 0; palKnownChecked[i] = true }
            else {
                // Unknown names are still kept in states; they are only counted, once per palette
                // entry.
                palKnownChecked[i] = table.fromJava(nameJ) >= 0
                if (!palKnownChecked[i]) unmapped++
                palRemap[i] = states.size; states.add(nameJ)
            }
        }

        val n = width * length * height
        val ids = IntArray(n)
        // Один varint на ячейку, порядок ячеек: (y*length+z)*width+x.
        var cur = 0
        try {
            // Example: palette {air:0, stone:1} gives palRemap [0,1] and states [air, stone], so a
            // varint 1 stores 1. Data ending early leaves the remaining cells at 0 (air), and a
            // varint naming no palette entry also becomes air.
            for (i in 0 until n) {
                if (cur >= blockBytes.size) break
                val (pv, np) = NbtIO.readVarInt(blockBytes, cur); cur = np
                ids[i] = if (pv in palRemap.indices) palRemap[pv] else 0
            }
        } catch (e: IndexOutOfBoundsException) {
            // Обрезанный/битый varint в данных — ошибка формата шемы.
            error("truncated/corrupt schematic data: ${e.message}")
        }

        val entities = ArrayList<NbtTag>()
        (s.entries["Entities"] as? NbtTag.NbtList)?.items?.forEach {
            if (it is NbtTag.NbtCompound) entities.add(it)
        }
        return SchemReadResult(
            SchemData(width, height, length, magic.copyOf(3), weOffset, ids, states.toTypedArray(), name, entities),
            unmapped, version,
        )
    }

    private fun volumeInt(v: Long): Int {
        require(v <= Int.MAX_VALUE) { "schematic volume overflow" }
        return v.toInt()
    }

    /**
     * The first key holding a byte array wins, so BlockData is preferred over Data in the same
     * compound.
     */
    private fun pickDataKey(c: NbtTag.NbtCompound): String {
        for (k in listOf("BlockData", "Data", "DataStorage")) {
            if (c.entries[k] is NbtTag.NbtByteArray) return k
        }
        error("no block data array (BlockData/Data) in schematic")
    }

    private fun NbtTag.NbtCompound?.i(key: String): Int = (this?.entries?.get(key) as? NbtTag.NbtInt)?.v ?: 0
    /**
     * Sizes may be a short, read unsigned, or an int taken as is; any other type fails.
     */
    private fun NbtTag.NbtCompound.short(key: String): Int =
        when (val t = entries[key]) {
            is NbtTag.NbtShort -> t.v.toInt() and 0xFFFF
            is NbtTag.NbtInt -> t.v
            else -> error("missing $key")
        }

    // ---------------- WRITE ----

    /** Пишет .schem v3 (version >= 3) или v2; возвращает число состояний, которых нет в [BlockStateTable]. */
    fun write(file: File, d: SchemData, version: Int, table: BlockStateTable, author: String): Int {
        // java-имя -> индекс палитры в порядке первого появления (воздух тоже попадает в палитру)
        var unmapped = 0
        // Insertion order makes palette indices 0,1,2... follow the order states are first met in
        // the cells.
        val used = LinkedHashMap<String, Int>()           // java-имя -> palette idx
        val remapIds = IntArray(d.ids.size)
        for (i in d.ids.indices) {
            val js = d.stateOf(d.ids[i])
            // Counted per cell, unlike read; e.g. ids [0,5,5] with states[0] air and an unknown
            // states[5] give remapIds [0,1,1], palette {air:0, that name:1} and 2 unmapped.
            if (js != "minecraft:air" && table.fromJava(js) < 0) unmapped++
            val pi = used.getOrPut(js) { used.size }
            remapIds[i] = pi
        }
        // палитра -> Compound
        val palB = NbtCompoundBuilder()
        for ((js, pi) in used) palB.int_(js, pi)
        val palette = palB.build()
        // varint -> byte array
        val tmp = ByteArrayOutputStream(remapIds.size + 8)
        for (pi in remapIds) NbtIO.writeVarInt(tmp, pi)
        val blockData = tmp.toByteArray()

        val meta = NbtCompoundBuilder()
            .string("Name", d.name).string("Author", author)
            .long_("Date", System.currentTimeMillis())
            .int_("WEOffsetX", d.weOffset[0]).int_("WEOffsetY", d.weOffset[1]).int_("WEOffsetZ", d.weOffset[2])
            .build()

        val s = NbtCompoundBuilder()
            .int_("Version", if (version >= 3) 3 else 2)
            .int_("DataVersion", 3465)
            .compound("Metadata", meta)
            .short_("Width", d.width).short_("Height", d.height).short_("Length", d.length)
            .ints("Offset", d.absMin)
            .list("Entities", 10, d.entities)
        // Layout 3 nests palette and data in Blocks; layout 2 keeps them flat, with PaletteMax set
        // to the palette size and data under BlockData.
        if (version >= 3) {
            s.compound("Blocks", NbtCompoundBuilder().compound("Palette", palette).bytes("Data", blockData).build())
            s.list("Biomes", 10, emptyList()); s.list("BlockEntities", 10, emptyList())
        } else {
            s.int_("PaletteMax", used.size).compound("Palette", palette).bytes("BlockData", blockData)
                .list("BlockEntities", 10, emptyList())
        }
        val body = s.build()
        file.parentFile?.mkdirs()
        FileOutputStream(file).use { out ->
            if (version >= 3) {
                // v3: всё внутри корн-Compound "Schematic" (имя корня пустое).
                val root = NbtCompoundBuilder().compound("Schematic", body).build()
                // Layout 3 gets a root wrapping a Schematic compound and layout 2 a root named
                // Schematic, which is how read() tells them apart.
                NbtIO.writeRoot(out, "", root, true)
            } else {
                NbtIO.writeRoot(out, "Schematic", body, true)
            }
        }
        return unmapped
    }
}
