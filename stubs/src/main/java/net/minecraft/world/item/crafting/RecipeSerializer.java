// Stand-in for the host (Minecraft 1.20.1): reads recipes from data-pack JSON and moves them over the network.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonObject;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

/** The mod implements the SRG spellings, so those hold the (neutral) defaults and the Mojang ones forward. */
public interface RecipeSerializer<T extends Recipe<?>> {
    RecipeSerializer<ShapedRecipe> SHAPED_RECIPE = register("crafting_shaped", new ShapedRecipe.Serializer());
    RecipeSerializer<ShapedRecipe> f_44076_ = SHAPED_RECIPE;
    RecipeSerializer<ShapelessRecipe> SHAPELESS_RECIPE = register("crafting_shapeless", new ShapelessRecipe.Serializer());
    RecipeSerializer<ShapelessRecipe> f_44077_ = SHAPELESS_RECIPE;

    default T fromJson(ResourceLocation id, JsonObject json) {
        return m_6729_(id, json);
    }

    default T m_6729_(ResourceLocation id, JsonObject json) {
        return null;
    }

    default T fromNetwork(ResourceLocation id, FriendlyByteBuf buf) {
        return m_8005_(id, buf);
    }

    default T m_8005_(ResourceLocation id, FriendlyByteBuf buf) {
        return null;
    }

    default void toNetwork(FriendlyByteBuf buf, T recipe) {
        m_6178_(buf, recipe);
    }

    default void m_6178_(FriendlyByteBuf buf, T recipe) {
    }

    static <S extends RecipeSerializer<T>, T extends Recipe<?>> S register(String id, S serializer) {
        return Registry.register(BuiltInRegistries.RECIPE_SERIALIZER, id, serializer);
    }
}
