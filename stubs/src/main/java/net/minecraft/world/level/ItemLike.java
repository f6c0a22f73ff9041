// Stand-in for the host (Minecraft 1.20.1): anything that stands for an item (items, blocks).
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

@FunctionalInterface
public interface ItemLike {
    Item asItem();
}
