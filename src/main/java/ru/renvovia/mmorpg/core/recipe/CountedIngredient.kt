package ru.renvovia.mmorpg.core.recipe

import net.minecraft.world.item.crafting.Ingredient

/**
 * Ингредиент вместе с нужным количеством.
 */
data class CountedIngredient(
    val ingredient: Ingredient,
    val count: Int,
)
