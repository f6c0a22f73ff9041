/*
 * Maps block states between numeric full ids and Java strings like "minecraft:xxx[k=v]". load()
 * builds the table once from a bundled JSON resource, and it is only read after that. load() fills
 * export and importMap straight from the file, and derives byName from export by picking one
 * representative id per base name. fromJava tries importMap, then byName, then a prefix-stripped
 * scan, then the tuff alias table. toJava is a single export lookup, and stats is passed through
 * from the file unchanged.
 */
package ru.renvovia.mmorpg.schem

import com.google.gson.JsonParser
import java.io.InputStreamReader
import ru.renvovia.mmorpg.core.MorpgLog

/**
 * Таблица соответствия Java-blockstate ↔ full id.
 *
 * ДВУСТОРОННИЙ
 *   toJava(fullId)        — full id → "minecraft:xxx[k=v]".
 *   fromJava(state)       — "minecraft:xxx[k=v]" → full id.
 *
 * ПАМЯТЬ
 *   Данные читаются из /dispersion/block_mappings.json в load(). Доступ O(1).
 *
 * НЕЗНАЧЕНИЯ
 *   Если full id не в таблице — toJava возвращает null, fromJava возвращает -1.
 */
class BlockStateTable private constructor(
    private val export: Map<Int, String>,          // full id → "minecraft:xxx[k=v]"
    private val importMap: Map<String, Int>,       // "minecraft:xxx[k=v]" → full id
    private val byName: Map<String, Int>,          // "minecraft:xxx" (без props) → canonical full id
    val stats: Map<String, Int>,
) {
    fun toJava(fullId: Int): String? = export[fullId]

    /**
     * Tries the cheapest matches first and stops at the first hit, so an exact state with props
     * always wins over a base-name fallback that ignores props.
     */
    fun fromJava(state: String): Int {
        // 1. Точное совпадение со state (имя + props).
        importMap[state]?.let { return it }
        // 2. Базовое имя без props — вернёт «канонический» state для этого блока.
        val base = if (state.startsWith("minecraft:")) state.substring(10).substringBefore('[')
        else state.substringBefore('[')
        byName["minecraft:$base"]?.let { return it }
        // 3. Сравнение базовых имён без первых 10 символов (префикса namespace).
        for ((n, id) in byName) if (n.substring(10) == base) return id
        // 4. Блоки без прямого соответствия — через замену из JAVA_121_ALIAS.
        aliasState(state)?.let { r -> resolve(r)?.let { return it } }
        return -1
    }

    /**
     * Резолв state-строки по точному / базовому / suffix совпадению (без alias-фоллбэка).
     * null если не нашли.
     */
    private fun resolve(state: String): Int? {
        importMap[state]?.let { return it }
        val base = if (state.startsWith("minecraft:")) state.substring(10).substringBefore('[')
        else state.substringBefore('[')
        byName["minecraft:$base"]?.let { return it }
        for ((n, id) in byName) if (n.substring(10) == base) return id
        return null
    }

    /**
     * Подставляет замену из JAVA_121_ALIAS для базового имени, сохраняя props.
     * null если замены нет.
     */
    private fun aliasState(state: String): String? {
        // Example: "minecraft:tuff_stairs[facing=north]" splits into name "minecraft:tuff_stairs"
        // and props "facing=north]", giving "minecraft:polished_deepslate_stairs[facing=north]";
        // the closing bracket stays inside props.
        val name = state.substringBefore('[')
        return JAVA_121_ALIAS[name]?.let { subst ->
            val props = state.substringAfter('[', "")
            if (props.isEmpty()) subst else "$subst[$props"
        }
    }

    companion object {
        /** Замены для tuff-блоков: базовое имя → ближайший аналог. */
        private val JAVA_121_ALIAS: Map<String, String> = mapOf(
            "minecraft:tuff_bricks"           to "minecraft:tuff",
            "minecraft:tuff_brick_stairs"     to "minecraft:polished_deepslate_stairs",
            "minecraft:tuff_brick_slab"       to "minecraft:polished_deepslate_slab",
            "minecraft:tuff_brick_wall"       to "minecraft:polished_deepslate_wall",
            "minecraft:chiseled_tuff"         to "minecraft:chiseled_deepslate",
            "minecraft:chiseled_tuff_bricks"  to "minecraft:chiseled_deepslate",
            "minecraft:polished_tuff"         to "minecraft:polished_deepslate",
            "minecraft:polished_tuff_stairs"  to "minecraft:polished_deepslate_stairs",
            "minecraft:polished_tuff_slab"    to "minecraft:polished_deepslate_slab",
            "minecraft:polished_tuff_wall"    to "minecraft:polished_deepslate_wall",
            "minecraft:tuff_stairs"           to "minecraft:polished_deepslate_stairs",
            "minecraft:tuff_slab"             to "minecraft:polished_deepslate_slab",
            "minecraft:tuff_wall"             to "minecraft:cobbled_deepslate_wall",
        )

        const val FULL_ID_AIR: Int = 0  // full id воздуха.

        fun load(): BlockStateTable {
            // Throws IllegalStateException if the resource is absent; the JSON root is expected to
            // hold export, import and stats objects.
            val stream = BlockStateTable::class.java.getResourceAsStream("/dispersion/block_mappings.json")
                ?: error("block_mappings.json not found in mod jar")
            val root = stream.use {
                JsonParser.parseReader(InputStreamReader(it, Charsets.UTF_8)).asJsonObject
            }
            val expJson = root.getAsJsonObject("export")
            val impJson = root.getAsJsonObject("import")

            val export = HashMap<Int, String>(expJson.size())
            // Keys must be decimal integers, otherwise parseInt throws and loading aborts.
            for ((k, v) in expJson.entrySet()) export[Integer.parseInt(k)] = v.asString

            // byName: ключ = базовое имя Java-блока, значение = full id с наименьшим state (fid and 0x1FFF).
            val repBy = HashMap<String, Pair<Int, Int>>()  // base → (rep_state, rep_id)
            for ((fid, js) in export) {
                val base = js.substringBefore('[')
                // Example: ids 0x4005 and 0x4002 that both export "minecraft:stone[...]" give st 5
                // and 2, so byName keeps 0x4002.
                val st = fid and 0x1FFF
                val cur = repBy[base]
                // The strict comparison keeps the first id met on ties, which follows HashMap
                // order.
                if (cur == null || st < cur.first) repBy[base] = Pair(st, fid)
            }
            val byName = HashMap<String, Int>()
            for ((base, pair) in repBy) byName[base] = pair.second

            val importMap = HashMap<String, Int>(impJson.size())
            for ((k, v) in impJson.entrySet()) importMap[k] = v.asInt

            val statsJson = root.getAsJsonObject("stats")
            val stats = statsJson.entrySet().associate { e -> e.key to e.value.asInt }

            MorpgLog.LOG.info(
                "mmorpg schem: block table loaded — export {} states, import {} java states",
                export.size, importMap.size,
            )
            return BlockStateTable(export, importMap, byName, stats)
        }
    }
}
