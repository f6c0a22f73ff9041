/*
 * Turns the server's JSON recipe files in the dispersion namespace into BookRecipe entries for the
 * tutorial book. Each entry holds a result, a 3x3 grid of item ids or '#'-prefixed tags, per-cell
 * counts and a note naming the recipe kind. build reads every file, skips unreadable or
 * unsupported ones, merges duplicates and sorts the rest by result id. parse handles each JSON
 * layout, and cellValue turns one ingredient object into a cell string.
 */
package ru.renvovia.mmorpg.core.items.misc

import com.google.gson.JsonParser
import com.google.gson.JsonObject
import java.io.InputStreamReader
import net.minecraft.server.MinecraftServer
import ru.renvovia.mmorpg.core.network.BookRecipe

object TutorialRecipes {
    const val NOTE_SHAPELESS = "shapeless"
    const val NOTE_SMELT = "smelt"
    const val NOTE_SMITH = "smith"

    fun build(server: MinecraftServer): List<BookRecipe> {
        val out = LinkedHashMap<String, BookRecipe>()
        val resources = server.resourceManager.listResources("recipes") { loc ->
            loc.namespace == "dispersion" && loc.path.endsWith(".json")
        }
        for ((_, res) in resources) {
            // A file that fails to open or is not a JSON object is skipped, and the rest of the
            // list is still built.
            val json = try {
                res.open().use { stream ->
                    JsonParser.parseReader(InputStreamReader(stream, Charsets.UTF_8)).asJsonObject
                }
            } catch (e: Exception) {
                continue
            }
            val recipe = parse(json) ?: continue
            // Files with the same result and the same cell contents count as duplicates, as in
            // 'dispersion:x|minecraft:stick,,,…'. Only the first one seen is kept, and counts and
            // note play no part in the key.
            val key = recipe.result + "|" + recipe.cells.joinToString(",") { it ?: "" }
            out.putIfAbsent(key, recipe)
        }
        // sortedBy is stable, so recipes that share a result keep their discovery order.
        return out.values.sortedBy { it.result }
    }

    private fun parse(json: JsonObject): BookRecipe? {
        val type = json["type"]?.asString ?: return null
        val resultEl = json["result"] ?: return null
        val resultId: String
        val resultCount: Int
        if (resultEl.isJsonObject) {
            val obj = resultEl.asJsonObject
            resultId = obj["item"]?.asString ?: return null
            resultCount = obj["count"]?.asInt ?: 1
        } else {
            resultId = resultEl.asString
            resultCount = 1
        }
        val isScroll = type == "dispersion:enchanted_book"
        // Only dispersion results are shown, except for enchanted-book recipes, whose result may
        // be any item.
        if (!resultId.startsWith("dispersion:") && !isScroll) return null

        val cells = arrayOfNulls<String>(9)
        // Counts default to 1 and are read from the JSON only for the shapeless-style types.
        val counts = IntArray(9) { 1 }
        var note = ""

        when (type) {
            "dispersion:enchanted_book",
            "minecraft:crafting_shapeless",
            "dispersion:counted_shapeless" -> {
                val ingredients = json.getAsJsonArray("ingredients") ?: return null
                // Ingredients fill cells from slot 0 upward. Entries that are not objects or have
                // neither item nor tag are skipped without using a slot, and anything after the
                // ninth filled slot is ignored.
                var slot = 0
                for (el in ingredients) {
                    if (slot >= 9) break
                    if (!el.isJsonObject) continue
                    val ing = el.asJsonObject
                    val s = cellValue(ing) ?: continue
                    cells[slot] = s
                    counts[slot] = ing["count"]?.asInt ?: 1
                    slot++
                }
                note = if (isScroll) {
                    // The note encodes the enchantment and its level: enchantment 'a:b' with no
                    // level gives 'ench:a:b:1'.
                    val ench = json["enchantment"]?.asString ?: return null
                    val level = json["level"]?.asInt ?: 1
                    "ench:$ench:$level"
                } else NOTE_SHAPELESS
            }

            "minecraft:smithing_transform" -> {
                val base = json.getAsJsonObject("base") ?: return null
                val addition = json.getAsJsonObject("addition") ?: return null
                // Smithing puts the base in cell 3 and the addition in cell 4, the middle row's
                // left and centre cells.
                cells[3] = cellValue(base) ?: return null
                cells[4] = cellValue(addition) ?: return null
                note = NOTE_SMITH
            }

            "minecraft:crafting_shaped" -> {
                val pattern = json.getAsJsonArray("pattern") ?: return null
                val keys = json.getAsJsonObject("key") ?: return null
                // Rows and columns past three are cut off, and row r, column c maps to cell r*3+c,
                // so a symbol at row 2, column 1 goes to cell 7. The note stays empty for shaped
                // recipes.
                for (r in 0 until minOf(3, pattern.size())) {
                    val line = pattern[r].asString
                    for (c in 0 until minOf(3, line.length)) {
                        val ch = line[c]
                        if (ch == ' ') continue
                        val key = keys[ch.toString()]
                        if (key == null || !key.isJsonObject) continue
                        val s = cellValue(key.asJsonObject) ?: continue
                        cells[r * 3 + c] = s
                    }
                }
            }

            "minecraft:blasting", "minecraft:smelting" -> {
                val ing = json.getAsJsonObject("ingredient") ?: return null
                cells[4] = cellValue(ing) ?: return null
                if (!resultId.startsWith("dispersion:")) return null
                note = NOTE_SMELT
            }

            else -> return null
        }

        // A recipe whose cells all ended up empty is dropped.
        if (cells.all { it == null }) return null
        return BookRecipe(resultId, resultCount, cells.toList(), counts.toList(), note)
    }

    private fun cellValue(obj: JsonObject): String? {
        // An item id takes precedence over a tag, and tags get a leading '#' so the two can be
        // told apart.
        obj["item"]?.asString?.let { return it }
        obj["tag"]?.asString?.let { return "#$it" }
        return null
    }
}
