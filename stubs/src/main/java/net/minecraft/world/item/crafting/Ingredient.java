// Stand-in for the host (Minecraft 1.20.1): a recipe input matching some items (listed or from an item tag).
package net.minecraft.world.item.crafting;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Stream;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public class Ingredient implements Predicate<ItemStack> {
    public static final Ingredient EMPTY = new Ingredient(Stream.empty());
    public static final Ingredient f_43901_ = EMPTY;

    private final Value[] values;
    private ItemStack[] itemStacks;

    protected Ingredient(Stream<? extends Value> values) {
        this.values = values.toArray(Value[]::new);
    }

    /** The matching stacks (resolved on first use, so item tags bound later are seen). */
    public ItemStack[] getItems() {
        if (itemStacks == null) {
            Set<ItemStack> stacks = new LinkedHashSet<>();
            for (Value value : values) stacks.addAll(value.getItems());
            itemStacks = stacks.toArray(ItemStack[]::new);
        }
        return itemStacks;
    }

    public ItemStack[] m_43908_() {
        return getItems();
    }

    /** Whether the stack is one of the ingredient's items (an empty ingredient matches only empty stacks). */
    @Override
    public boolean test(ItemStack stack) {
        if (stack == null) return false;
        if (isEmpty()) return stack.isEmpty();
        for (ItemStack item : getItems()) {
            if (item.is(stack.getItem())) return true;
        }
        return false;
    }

    public boolean isEmpty() {
        return values.length == 0;
    }

    public void toNetwork(FriendlyByteBuf buf) {
        ItemStack[] items = getItems();
        buf.m_130130_(items.length);
        for (ItemStack item : items) buf.m_130055_(item);
    }

    public void m_43923_(FriendlyByteBuf buf) {
        toNetwork(buf);
    }

    public JsonElement toJson() {
        if (values.length == 1) return values[0].serialize();
        JsonArray array = new JsonArray();
        for (Value value : values) array.add(value.serialize());
        return array;
    }

    public static Ingredient fromValues(Stream<? extends Value> stream) {
        Ingredient ingredient = new Ingredient(stream);
        return ingredient.isEmpty() ? EMPTY : ingredient;
    }

    public static Ingredient of() {
        return EMPTY;
    }

    public static Ingredient of(ItemLike... items) {
        return of(Arrays.stream(items).map(ItemStack::new));
    }

    public static Ingredient m_43929_(ItemLike... items) {
        return of(items);
    }

    public static Ingredient of(ItemStack... stacks) {
        return of(Arrays.stream(stacks));
    }

    public static Ingredient of(Stream<ItemStack> stacks) {
        return fromValues(stacks.filter(stack -> !stack.isEmpty()).map(ItemValue::new));
    }

    public static Ingredient of(TagKey<Item> tag) {
        return fromValues(Stream.of(new TagValue(tag)));
    }

    public static Ingredient m_204132_(TagKey<Item> tag) {
        return of(tag);
    }

    public static Ingredient fromNetwork(FriendlyByteBuf buf) {
        int size = buf.m_130242_();
        List<ItemValue> values = new ArrayList<>(size);
        for (int i = 0; i < size; i++) values.add(new ItemValue(buf.m_130267_()));
        return fromValues(values.stream());
    }

    public static Ingredient m_43940_(FriendlyByteBuf buf) {
        return fromNetwork(buf);
    }

    /** Reads {"item": id}, {"tag": id} or an array of those. */
    public static Ingredient fromJson(JsonElement json) {
        return fromJson(json, false);
    }

    public static Ingredient m_43917_(JsonElement json) {
        return fromJson(json);
    }

    public static Ingredient fromJson(JsonElement json, boolean canBeEmpty) {
        if (json == null || json.isJsonNull()) throw new JsonSyntaxException("Item cannot be null");
        if (json.isJsonObject()) return fromValues(Stream.of(valueFromJson(json.getAsJsonObject())));
        if (json.isJsonArray()) {
            JsonArray array = json.getAsJsonArray();
            if (array.size() == 0 && !canBeEmpty) {
                throw new JsonSyntaxException("Item array cannot be empty, at least one item must be defined");
            }
            List<Value> values = new ArrayList<>();
            for (JsonElement element : array) {
                // This stub's message quotes the whole element. Vanilla checks through its JSON
                // helper, whose message names the element's type instead ("Expected item to be a
                // JsonObject, was ...").
                if (!element.isJsonObject()) throw new JsonSyntaxException("Expected item to be object, was " + element);
                values.add(valueFromJson(element.getAsJsonObject()));
            }
            return fromValues(values.stream());
        }
        throw new JsonSyntaxException("Expected item to be object or array of objects");
    }

    public static Value valueFromJson(JsonObject json) {
        if (json.has("item") && json.has("tag")) throw new JsonParseException("An ingredient entry is either a tag or an item, not both");
        if (json.has("item")) return new ItemValue(new ItemStack(ShapedRecipe.itemFromJson(json)));
        if (json.has("tag")) {
            ResourceLocation id = new ResourceLocation(json.get("tag").getAsString());
            return new TagValue(TagKey.create(Registries.ITEM, id));
        }
        throw new JsonParseException("An ingredient entry needs either a tag or an item");
    }

    @Override
    public String toString() {
        return "Ingredient" + Arrays.toString(getItems());
    }

    /** One source of matching stacks. */
    public interface Value {
        Collection<ItemStack> getItems();

        JsonObject serialize();
    }

    public static class ItemValue implements Value {
        private final ItemStack item;

        public ItemValue(ItemStack item) {
            this.item = item;
        }

        @Override
        public Collection<ItemStack> getItems() {
            return List.of(item);
        }

        @Override
        public JsonObject serialize() {
            JsonObject json = new JsonObject();
            json.addProperty("item", String.valueOf(BuiltInRegistries.ITEM.getKey(item.getItem())));
            return json;
        }
    }

    public static class TagValue implements Value {
        private final TagKey<Item> tag;

        public TagValue(TagKey<Item> tag) {
            this.tag = tag;
        }

        @Override
        public Collection<ItemStack> getItems() {
            List<ItemStack> items = new ArrayList<>();
            for (Holder<Item> holder : BuiltInRegistries.ITEM.getTagOrEmpty(tag)) items.add(new ItemStack(holder.value()));
            return items;
        }

        @Override
        public JsonObject serialize() {
            JsonObject json = new JsonObject();
            json.addProperty("tag", tag.location().toString());
            return json;
        }
    }
}
