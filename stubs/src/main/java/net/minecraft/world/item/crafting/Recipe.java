// Stand-in for the host (Minecraft 1.20.1): a recipe over a container of inputs.
package net.minecraft.world.item.crafting;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Every member has a neutral default. Where the mod overrides the SRG spelling, that spelling
 * holds the default and the Mojang one forwards; matches, assemble and getRemainingItems are
 * overridden by their Mojang names, so there the SRG spelling forwards.
 */
public interface Recipe<C> {
    /**
     * Matches nothing by default in this stub. In vanilla, matches, assemble,
     * canCraftInDimensions, getResultItem, getId, getSerializer and getType are abstract, so each
     * recipe must supply them.
     */
    default boolean matches(C container, Level level) {
        return false;
    }

    default boolean m_5818_(C container, Level level) {
        return matches(container, level);
    }

    default ItemStack assemble(C container, RegistryAccess access) {
        return m_8043_(access).copy();
    }

    default ItemStack m_5874_(C container, RegistryAccess access) {
        return assemble(container, access);
    }

    default boolean canCraftInDimensions(int width, int height) {
        return m_8004_(width, height);
    }

    default boolean m_8004_(int width, int height) {
        return true;
    }

    default ItemStack getResultItem(RegistryAccess access) {
        return m_8043_(access);
    }

    default ItemStack m_8043_(RegistryAccess access) {
        return ItemStack.EMPTY;
    }

    /**
     * Returns an empty list in this stub. Vanilla's default returns one stack per container slot,
     * holding that slot item's crafting remainder, as this stub's CraftingRecipe does.
     */
    default NonNullList<ItemStack> getRemainingItems(C container) {
        return NonNullList.create();
    }

    default NonNullList<ItemStack> m_7457_(C container) {
        return getRemainingItems(container);
    }

    default NonNullList<Ingredient> getIngredients() {
        return m_7527_();
    }

    default NonNullList<Ingredient> m_7527_() {
        return NonNullList.create();
    }

    default boolean isSpecial() {
        return m_5598_();
    }

    default boolean m_5598_() {
        return false;
    }

    default String getGroup() {
        return m_6076_();
    }

    default String m_6076_() {
        return "";
    }

    default ResourceLocation getId() {
        return m_6423_();
    }

    default ResourceLocation m_6423_() {
        return new ResourceLocation("empty");
    }

    default RecipeSerializer<?> getSerializer() {
        return m_7707_();
    }

    default RecipeSerializer<?> m_7707_() {
        return null;
    }

    default RecipeType<?> getType() {
        return m_6671_();
    }

    default RecipeType<?> m_6671_() {
        return null;
    }

    default boolean isIncomplete() {
        NonNullList<Ingredient> ingredients = m_7527_();
        if (ingredients.isEmpty()) return true;
        for (Ingredient ingredient : ingredients) if (ingredient.getItems().length == 0) return true;
        return false;
    }
}
