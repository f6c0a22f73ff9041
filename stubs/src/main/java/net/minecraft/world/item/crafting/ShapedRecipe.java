// Stand-in for the host (Minecraft 1.20.1): a crafting recipe with a fixed pattern of ingredients.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public class ShapedRecipe implements CraftingRecipe {
    final int width;
    final int height;
    final NonNullList<Ingredient> recipeItems;
    final ItemStack result;
    private final ResourceLocation id;
    final String group;
    final CraftingBookCategory category;
    final boolean showNotification;

    public ShapedRecipe(ResourceLocation id, String group, CraftingBookCategory category, int width, int height,
                        NonNullList<Ingredient> recipeItems, ItemStack result, boolean showNotification) {
        this.id = id;
        this.group = group;
        this.category = category;
        this.width = width;
        this.height = height;
        this.recipeItems = recipeItems;
        this.result = result;
        this.showNotification = showNotification;
    }

    public ShapedRecipe(ResourceLocation id, String group, CraftingBookCategory category, int width, int height,
                        NonNullList<Ingredient> recipeItems, ItemStack result) {
        this(id, group, category, width, height, recipeItems, result, true);
    }

    @Override
    public ResourceLocation m_6423_() {
        return id;
    }

    @Override
    public RecipeSerializer<?> m_7707_() {
        return RecipeSerializer.SHAPED_RECIPE;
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
        return recipeItems;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean showNotification() {
        return showNotification;
    }

    @Override
    public boolean m_8004_(int gridWidth, int gridHeight) {
        return gridWidth >= width && gridHeight >= height;
    }

    /** Whether the pattern (or its mirror) sits somewhere in the grid (taken as square). */
    @Override
    public boolean matches(CraftingContainer container, Level level) {
        // The grid is taken as square from the slot count, unlike the game, which asks the
        // container for its width and height. For example, 9 slots give 3 by 3, but a container 3
        // wide and 2 high (6 slots) gives round(sqrt 6) = 2 wide and 6 / 2 = 3 high.
        int gridWidth = (int) Math.round(Math.sqrt(container.m_6643_()));
        int gridHeight = gridWidth == 0 ? 0 : container.m_6643_() / gridWidth;
        for (int x = 0; x <= gridWidth - width; x++) {
            for (int y = 0; y <= gridHeight - height; y++) {
                if (matches(container, gridWidth, gridHeight, x, y, true) || matches(container, gridWidth, gridHeight, x, y, false)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean matches(CraftingContainer container, int gridWidth, int gridHeight, int offsetX, int offsetY, boolean mirrored) {
        for (int x = 0; x < gridWidth; x++) {
            for (int y = 0; y < gridHeight; y++) {
                int px = x - offsetX;
                int py = y - offsetY;
                Ingredient ingredient = Ingredient.EMPTY;
                if (px >= 0 && py >= 0 && px < width && py < height) {
                    ingredient = mirrored ? recipeItems.get(width - px - 1 + py * width) : recipeItems.get(px + py * width);
                }
                if (!ingredient.test(container.m_8020_(x + y * gridWidth))) return false;
            }
        }
        return true;
    }

    @Override
    public ItemStack assemble(CraftingContainer container, RegistryAccess access) {
        return result.copy();
    }

    /** An item named by the object's "item" field; throws for unknown items and air. */
    public static Item itemFromJson(JsonObject json) {
        String id = json.get("item").getAsString();
        Item item = BuiltInRegistries.ITEM.getOptional(new ResourceLocation(id))
                .orElseThrow(() -> new JsonSyntaxException("Unknown item '" + id + "'"));
        if (item == Items.AIR) throw new JsonSyntaxException("Empty ingredient not allowed here");
        return item;
    }

    /** A stack from {"item": id, "count": n} (the Forge "nbt" field is not read by the stand-in). */
    public static ItemStack itemStackFromJson(JsonObject json) {
        Item item = itemFromJson(json);
        if (json.has("data")) throw new JsonSyntaxException("Disallowed data tag found");
        int count = json.has("count") ? json.get("count").getAsInt() : 1;
        if (count < 1) throw new JsonSyntaxException("Invalid output count: " + count);
        return new ItemStack(item, count);
    }

    public static ItemStack m_151274_(JsonObject json) {
        return itemStackFromJson(json);
    }

    static String[] shrink(String... lines) {
        int first = Integer.MAX_VALUE;
        int last = 0;
        int emptyTop = 0;
        int emptyBottom = 0;
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            first = Math.min(first, firstNonSpace(line));
            int lastNonSpace = lastNonSpace(line);
            last = Math.max(last, lastNonSpace);
            if (lastNonSpace < 0) {
                if (emptyTop == i) emptyTop++;
                emptyBottom++;
            } else {
                emptyBottom = 0;
            }
        }
        if (lines.length == emptyBottom) return new String[0];
        String[] out = new String[lines.length - emptyBottom - emptyTop];
        for (int i = 0; i < out.length; i++) out[i] = lines[i + emptyTop].substring(first, last + 1);
        return out;
    }

    private static int firstNonSpace(String line) {
        int i = 0;
        while (i < line.length() && line.charAt(i) == ' ') i++;
        return i;
    }

    private static int lastNonSpace(String line) {
        int i = line.length() - 1;
        while (i >= 0 && line.charAt(i) == ' ') i--;
        return i;
    }

    public static class Serializer implements RecipeSerializer<ShapedRecipe> {
        @Override
        public ShapedRecipe m_6729_(ResourceLocation id, JsonObject json) {
            String group = json.has("group") ? json.get("group").getAsString() : "";
            String categoryName = json.has("category") ? json.get("category").getAsString() : null;
            CraftingBookCategory category = CraftingBookCategory.CODEC.byName(categoryName, CraftingBookCategory.MISC);
            Map<String, Ingredient> key = new HashMap<>();
            for (Map.Entry<String, JsonElement> e : json.getAsJsonObject("key").entrySet()) {
                if (e.getKey().length() != 1) throw new JsonSyntaxException("Invalid key entry: '" + e.getKey() + "' is an invalid symbol (must be 1 character only).");
                if (" ".equals(e.getKey())) throw new JsonSyntaxException("Invalid key entry: ' ' is a reserved symbol.");
                key.put(e.getKey(), Ingredient.fromJson(e.getValue(), false));
            }
            key.put(" ", Ingredient.EMPTY);
            JsonArray patternJson = json.getAsJsonArray("pattern");
            String[] lines = new String[patternJson.size()];
            for (int i = 0; i < lines.length; i++) lines[i] = patternJson.get(i).getAsString();
            // The pattern is not validated as the game validates it. The game rejects an empty
            // pattern, more than three rows or columns, rows of unequal width, and key symbols the
            // pattern never uses. Here, rows such as "AB" and "A" give first 0 and last 1, so
            // substring(0, 2) on "A" throws StringIndexOutOfBoundsException.
            String[] pattern = shrink(lines);
            int width = pattern.length == 0 ? 0 : pattern[0].length();
            int height = pattern.length;
            NonNullList<Ingredient> items = NonNullList.withSize(width * height, Ingredient.EMPTY);
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < pattern[y].length(); x++) {
                    String symbol = pattern[y].substring(x, x + 1);
                    Ingredient ingredient = key.get(symbol);
                    if (ingredient == null) throw new JsonSyntaxException("Pattern references symbol '" + symbol + "' but it's not defined in the key");
                    items.set(x + width * y, ingredient);
                }
            }
            ItemStack result = itemStackFromJson(json.getAsJsonObject("result"));
            boolean notify = !json.has("show_notification") || json.get("show_notification").getAsBoolean();
            return new ShapedRecipe(id, group, category, width, height, items, result, notify);
        }

        @Override
        public ShapedRecipe m_8005_(ResourceLocation id, FriendlyByteBuf buf) {
            int width = buf.m_130242_();
            int height = buf.m_130242_();
            String group = buf.m_130277_();
            CraftingBookCategory category = buf.m_130066_(CraftingBookCategory.class);
            NonNullList<Ingredient> items = NonNullList.withSize(width * height, Ingredient.EMPTY);
            for (int i = 0; i < items.size(); i++) items.set(i, Ingredient.fromNetwork(buf));
            ItemStack result = buf.m_130267_();
            boolean notify = buf.readBoolean();
            return new ShapedRecipe(id, group, category, width, height, items, result, notify);
        }

        @Override
        public void m_6178_(FriendlyByteBuf buf, ShapedRecipe recipe) {
            buf.m_130130_(recipe.width);
            buf.m_130130_(recipe.height);
            buf.m_130070_(recipe.group);
            buf.m_130068_(recipe.category);
            for (Ingredient ingredient : recipe.recipeItems) ingredient.toNetwork(buf);
            buf.m_130055_(recipe.result);
            buf.writeBoolean(recipe.showNotification);
        }
    }
}
