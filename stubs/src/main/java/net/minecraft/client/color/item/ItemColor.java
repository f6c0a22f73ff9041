// Stand-in for the host (Minecraft 1.20.1): net.minecraft.client.color.item.ItemColor, an item stack's tint per layer.
package net.minecraft.client.color.item;

import net.minecraft.world.item.ItemStack;

@FunctionalInterface
public interface ItemColor {
    int getColor(ItemStack stack, int tintIndex);
}
