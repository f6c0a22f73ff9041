// Stand-in for the host (Minecraft 1.20.1): a change applied to a rolled loot stack.
package net.minecraft.world.level.storage.loot.functions;

import net.minecraft.world.item.ItemStack;

public interface LootItemFunction {
    /** Applies the change to a rolled stack and returns the result. */
    ItemStack apply(ItemStack stack);

    @FunctionalInterface
    interface Builder {
        LootItemFunction build();
    }
}
