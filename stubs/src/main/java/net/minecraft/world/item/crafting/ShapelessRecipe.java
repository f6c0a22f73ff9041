// Stand-in for the host (Minecraft 1.20.1): a crafting recipe whose ingredients may lie anywhere in the grid.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Decides whether a crafting grid fits an order-free ingredient list and moves such recipes
 * through JSON and the network. matches collects the grid's non-empty stacks, requires as many
 * stacks as ingredients, then backtracks to give each ingredient in turn its own unused stack that
 * it accepts. The Serializer drops empty JSON ingredients and rejects zero or more than nine. It
 * writes group, category, ingredient count, ingredients and result in the same order it reads them
 * back.
 */
public class ShapelessRecipe implements CraftingRecipe {
    private final ResourceLocation id;
    final String group;
    final CraftingBookCategory category;
    final ItemStack result;
    final NonNullList<Ingredient> ingredients;

    public ShapelessRecipe(ResourceLocation id, String group, CraftingBookCategory category, ItemStack result, NonNullList<Ingredient> ingredients) {
        this.id = id;
        this.group = group;
        this.category = category;
        this.result = result;
        this.ingredients = ingredients;
    }

    @Override
    public ResourceLocation m_6423_() {
        return id;
    }

    @Override
    public RecipeSerializer<?> m_7707_() {
        return RecipeSerializer.SHAPELESS_RECIPE;
    }

    @Override
    public String m_6076_() {
        return group;
    }

    @Override
    public CraftingBookCategory m_245232_() {
        return category;
    }

    @Override
    public ItemStack m_8043_(RegistryAccess access) {
        return result;
    }

    @Override
    public NonNullList<Ingredient> m_7527_() {
        return ingredients;
    }

    /** Whether the grid's non-empty stacks can be paired one to one with the ingredients. */
    @Override
    public boolean matches(CraftingContainer container, Level level) {
        List<ItemStack> inputs = new ArrayList<>();
        for (int i = 0; i < container.m_6643_(); i++) {
            ItemStack stack = container.m_8020_(i);
            if (!stack.isEmpty()) inputs.add(stack);
        }
        return inputs.size() == ingredients.size() && pair(inputs, 0, new boolean[inputs.size()]);
    }

    private boolean pair(List<ItemStack> inputs, int ingredientIndex, boolean[] used) {
        if (ingredientIndex == ingredients.size()) return true;
        Ingredient ingredient = ingredients.get(ingredientIndex);
        for (int i = 0; i < inputs.size(); i++) {
            if (!used[i] && ingredient.test(inputs.get(i))) {
                used[i] = true;
                if (pair(inputs, ingredientIndex + 1, used)) return true;
                used[i] = false;
            }
        }
        return false;
    }

    @Override
    public ItemStack assemble(CraftingContainer container, RegistryAccess access) {
        return result.copy();
    }

    @Override
    public boolean m_8004_(int width, int height) {
        return width * height >= ingredients.size();
    }

    public static class Serializer implements RecipeSerializer<ShapelessRecipe> {
        @Override
        public ShapelessRecipe m_6729_(ResourceLocation id, JsonObject json) {
            String group = json.has("group") ? json.get("group").getAsString() : "";
            String categoryName = json.has("category") ? json.get("category").getAsString() : null;
            CraftingBookCategory category = CraftingBookCategory.CODEC.byName(categoryName, CraftingBookCategory.MISC);
            NonNullList<Ingredient> ingredients = NonNullList.create();
            JsonArray array = json.getAsJsonArray("ingredients");
            if (array == null) throw new JsonParseException("Missing ingredients, expected to find a JsonArray");
            for (JsonElement element : array) {
                Ingredient ingredient = Ingredient.fromJson(element, false);
                if (!ingredient.isEmpty()) ingredients.add(ingredient);
            }
            if (ingredients.isEmpty()) throw new JsonParseException("No ingredients for shapeless recipe");
            if (ingredients.size() > 9) throw new JsonParseException("Too many ingredients for shapeless recipe. The maximum is 9");
            ItemStack result = ShapedRecipe.itemStackFromJson(json.getAsJsonObject("result"));
            return new ShapelessRecipe(id, group, category, result, ingredients);
        }

        @Override
        public ShapelessRecipe m_8005_(ResourceLocation id, FriendlyByteBuf buf) {
            String group = buf.m_130277_();
            CraftingBookCategory category = buf.m_130066_(CraftingBookCategory.class);
            int size = buf.m_130242_();
            NonNullList<Ingredient> ingredients = NonNullList.create();
            for (int i = 0; i < size; i++) ingredients.add(Ingredient.fromNetwork(buf));
            ItemStack result = buf.m_130267_();
            return new ShapelessRecipe(id, group, category, result, ingredients);
        }

        @Override
        public void m_6178_(FriendlyByteBuf buf, ShapelessRecipe recipe) {
            buf.m_130070_(recipe.group);
            buf.m_130068_(recipe.category);
            buf.m_130130_(recipe.ingredients.size());
            for (Ingredient ingredient : recipe.ingredients) ingredient.toNetwork(buf);
            buf.m_130055_(recipe.result);
        }
    }
}
