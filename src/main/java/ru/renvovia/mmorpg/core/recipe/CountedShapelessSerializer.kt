/*
 * Builds CountedShapelessRecipe from data-pack JSON and moves it between server and client through
 * FriendlyByteBuf. The JSON path reads every ingredient together with an optional "count", which
 * the standard Ingredient parser does not accept, and throws if the list is empty, a count is not
 * positive or the result is empty. m_6178_ writes the fields in a fixed order and m_8005_ reads
 * them back in the same order, so changing one means changing the other.
 */
package ru.renvovia.mmorpg.core.recipe

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import net.minecraft.core.RegistryAccess
import net.minecraft.network.FriendlyByteBuf
import net.minecraft.resources.ResourceLocation
import net.minecraft.util.GsonHelper
import net.minecraft.world.item.crafting.CraftingBookCategory
import net.minecraft.world.item.crafting.Ingredient
import net.minecraft.world.item.crafting.RecipeSerializer
import net.minecraft.world.item.crafting.ShapedRecipe

/** Сериализатор для [CountedShapelessRecipe]. */
object CountedShapelessSerializer : RecipeSerializer<CountedShapelessRecipe> {

    override fun m_6729_(recipeId: ResourceLocation, json: JsonObject): CountedShapelessRecipe {
        val group = GsonHelper.m_13851_(json, "group", "") ?: ""
        // An unknown or missing "category" falls back to MISC.
        val category = CraftingBookCategory.f_244644_
            .m_262792_(GsonHelper.m_13851_(json, "category", "MISC") ?: "MISC", CraftingBookCategory.MISC)
            ?: CraftingBookCategory.MISC

        val ingredients = readIngredients(json)
        // require throws IllegalArgumentException, so a bad recipe file fails to load and is not
        // registered with an empty list.
        require(ingredients.isNotEmpty()) { "counted_shapeless $recipeId: список ingredients пуст" }
        require(ingredients.all { it.count > 0 }) { "counted_shapeless $recipeId: count должен быть больше нуля" }

        val result = ShapedRecipe.m_151274_(GsonHelper.m_13930_(json, "result"))
        require(!result.m_41619_()) { "counted_shapeless $recipeId: некорректный result" }

        return CountedShapelessRecipe(recipeId, group, category, result, ingredients)
    }

    /**
     * The read order must match m_6178_ exactly: group, category, ingredient count, then each
     * ingredient followed by its count, and the result last.
     */
    override fun m_8005_(recipeId: ResourceLocation, buf: FriendlyByteBuf): CountedShapelessRecipe {
        val group = buf.m_130277_()
        val category = buf.m_130066_(CraftingBookCategory::class.java)
        val size = buf.m_130242_()
        val ingredients = ArrayList<CountedIngredient>(size)
        repeat(size) {
            val ingredient = Ingredient.m_43940_(buf)
            // A non-positive count from the buffer becomes 1 here, whereas the JSON path rejects
            // it.
            val count = buf.m_130242_().coerceAtLeast(1)
            ingredients.add(CountedIngredient(ingredient, count))
        }
        val result = buf.m_130267_()
        return CountedShapelessRecipe(recipeId, group, category, result, ingredients)
    }

    override fun m_6178_(buf: FriendlyByteBuf, recipe: CountedShapelessRecipe) {
        buf.m_130070_(recipe.m_6076_())
        buf.m_130068_(recipe.m_245232_())
        buf.m_130130_(recipe.countedIngredients.size)
        for (counted in recipe.countedIngredients) {
            counted.ingredient.m_43923_(buf)
            buf.m_130130_(counted.count)
        }
        // m_8043_ in CountedShapelessRecipe ignores its argument and returns the stored result, so
        // the access object passed has no effect on what is written.
        buf.m_130055_(recipe.m_8043_(RegistryAccess.f_243945_))
    }

    /** Поле "count" не входит в формат Ingredient, поэтому объект ингредиента
     *  копируется без "count", прежде чем разобрать его штатным парсером. */
    private fun readIngredients(json: JsonObject): List<CountedIngredient> {
        val list = ArrayList<CountedIngredient>()
        for (element in GsonHelper.m_13933_(json, "ingredients")) {
            // Non-object elements such as arrays are passed on unchanged; an object is copied only
            // when it actually has "count".
            val stripped: JsonElement = if (!element.isJsonObject || !element.asJsonObject.has("count")) {
                element
            } else {
                val copy = JsonObject()
                for (entry in element.asJsonObject.entrySet()) {
                    if (entry.key != "count") copy.add(entry.key, entry.value)
                }
                copy
            }
            // Example: {"item": ..., "count": 3} is parsed as {"item": ...} with count 3; an
            // object without "count", or a non-object element, gets count 1.
            val count = if (element.isJsonObject) {
                GsonHelper.m_13824_(element.asJsonObject, "count", 1)
            } else {
                1
            }
            list.add(CountedIngredient(Ingredient.m_43917_(stripped), count))
        }
        return list
    }
}
