// Stand-in for the host (Minecraft 1.20.1): the kind of a recipe (crafting, smelting, ...).
package net.minecraft.world.item.crafting;

public interface RecipeType<T extends Recipe<?>> {
    /**
     * None of these types is registered here, unlike the game, which adds each to its recipe-type
     * registry.
     */
    RecipeType<CraftingRecipe> CRAFTING = simple("crafting");
    RecipeType<Recipe<?>> SMELTING = simple("smelting");
    RecipeType<Recipe<?>> BLASTING = simple("blasting");
    RecipeType<Recipe<?>> SMOKING = simple("smoking");
    RecipeType<Recipe<?>> CAMPFIRE_COOKING = simple("campfire_cooking");
    RecipeType<Recipe<?>> STONECUTTING = simple("stonecutting");
    RecipeType<Recipe<?>> SMITHING = simple("smithing");

    static <T extends Recipe<?>> RecipeType<T> simple(String id) {
        return new RecipeType<>() {
            @Override
            public String toString() {
                return id;
            }
        };
    }
}
