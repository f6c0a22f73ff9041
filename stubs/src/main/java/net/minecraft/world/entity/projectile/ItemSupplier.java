// Stand-in for the host (Minecraft 1.20.1): something that shows an item (thrown items, fireworks).
package net.minecraft.world.entity.projectile;

import net.minecraft.world.item.ItemStack;

public interface ItemSupplier {
    ItemStack getItem();
}
