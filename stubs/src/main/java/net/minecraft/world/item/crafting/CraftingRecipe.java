// Stand-in for the host (Minecraft 1.20.1): a recipe of the crafting grid.
package net.minecraft.world.item.crafting;

import net.minecraft.core.NonNullList;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public interface CraftingRecipe extends Recipe<CraftingContainer> {
    @Override
    default RecipeType<?> m_6671_() {
        return RecipeType.CRAFTING;
    }

    default CraftingBookCategory category() {
        return m_245232_();
    }

    default CraftingBookCategory m_245232_() {
        return CraftingBookCategory.MISC;
    }

    /** One remainder per grid slot: the crafting remainder of the slot's item (buckets), else empty. */
    @Override
    default NonNullList<ItemStack> getRemainingItems(CraftingContainer container) {
        NonNullList<ItemStack> remaining = NonNullList.withSize(container.m_6643_(), ItemStack.EMPTY);
        for (int i = 0; i < remaining.size(); i++) {
            Item item = container.m_8020_(i).getItem();
            if (item.hasCraftingRemainingItem()) remaining.set(i, new ItemStack(item.getCraftingRemainingItem()));
        }
        return remaining;
    }
}
