// Stand-in for the host (Minecraft 1.20.1): net.minecraft.client.color.item.ItemColors, the registered item tints.
package net.minecraft.client.color.item;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public class ItemColors {
    private final Map<Item, ItemColor> colors = new ConcurrentHashMap<>();

    public void register(ItemColor color, ItemLike... items) {
        for (ItemLike item : items) colors.put(item.asItem(), color);
    }

    /** The handler registered for an item, or null. */
    public ItemColor getHandler(Item item) {
        return colors.get(item);
    }

    /** The tint of a stack's layer (-1, no tint, when the item has no handler). */
    public int getColor(ItemStack stack, int tintIndex) {
        ItemColor color = colors.get(stack.getItem());
        return color == null ? -1 : color.getColor(stack, tintIndex);
    }

}
