/*
 * Reads a shapeless recipe from JSON whose result is an enchanted book carrying one enchantment at
 * the level given in "level", and returns it as an ordinary ShapelessRecipe. Only m_6729_ knows
 * about "enchantment" and "level"; sending over the network and reading back go through
 * RecipeSerializer.f_44077_, so only the finished book travels as the result.
 */
package ru.renvovia.mmorpg.core.recipe

import com.google.gson.JsonObject
import net.minecraft.core.NonNullList
import net.minecraft.network.FriendlyByteBuf
import net.minecraft.resources.ResourceLocation
import net.minecraft.util.GsonHelper
import net.minecraft.world.item.EnchantedBookItem
import net.minecraft.world.item.crafting.CraftingBookCategory
import net.minecraft.world.item.crafting.Ingredient
import net.minecraft.world.item.crafting.RecipeSerializer
import net.minecraft.world.item.crafting.ShapelessRecipe
import net.minecraft.world.item.enchantment.EnchantmentInstance
import net.minecraft.world.item.enchantment.Enchantments
import net.minecraftforge.registries.ForgeRegistries

/**
 * JSON-рецепт shapeless, результат которого — зачарованная книга с заданным
 * зачарованием и уровнем. Неизвестное зачарование заменяется на
 * Enchantments.f_44986_.
 *
 * ```json
 * {
 *   "enchantment": "<id зачарования>",
 *   "level": 1,
 *   "group": "mmorpg_scrolls",
 *   "ingredients": [...]
 * }
 * ```
 */
object EnchantedBookCraftSerializer : RecipeSerializer<ShapelessRecipe> {

    override fun m_6729_(id: ResourceLocation, json: JsonObject): ShapelessRecipe {
        val enchId = ResourceLocation(GsonHelper.m_13906_(json, "enchantment"))
        // "level" has no default, and the value is passed to EnchantmentInstance as read, without
        // clamping.
        val level = GsonHelper.m_13927_(json, "level")
        val enchantment = ForgeRegistries.ENCHANTMENTS.getValue(enchId) ?: Enchantments.f_44986_
        val result = EnchantedBookItem.m_41161_(EnchantmentInstance(enchantment, level))

        val ingredients = NonNullList.m_122779_<Ingredient>()
        for (el in GsonHelper.m_13933_(json, "ingredients")) {
            ingredients.add(Ingredient.m_43917_(el))
        }

        // Without "group" the recipe falls into "mmorpg_scrolls", and the category is always MISC,
        // since the JSON is never read for it.
        val group = GsonHelper.m_13851_(json, "group", "mmorpg_scrolls")
        return ShapelessRecipe(id, group, CraftingBookCategory.MISC, result, ingredients)
    }

    override fun m_8005_(id: ResourceLocation, buf: FriendlyByteBuf): ShapelessRecipe {
        // делегируем стандартному shapeless-сериализатору
        return RecipeSerializer.f_44077_.m_8005_(id, buf)
            ?: throw IllegalStateException("shapeless recipe $id missing from network")
    }

    /**
     * Writing uses the same f_44077_ as reading in m_8005_, so both sides keep the same format;
     * the enchantment id and level are not written separately.
     */
    override fun m_6178_(buf: FriendlyByteBuf, recipe: ShapelessRecipe) {
        RecipeSerializer.f_44077_.m_6178_(buf, recipe)
    }
}
