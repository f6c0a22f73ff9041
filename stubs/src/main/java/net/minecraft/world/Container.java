// Stand-in for the host (Minecraft 1.20.1): something holding item stacks in numbered slots.
package net.minecraft.world;

import java.util.Set;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public interface Container {
    int LARGE_MAX_STACK_SIZE = 64;

    int getContainerSize();

    default int m_6643_() {
        return getContainerSize();
    }

    boolean isEmpty();

    ItemStack getItem(int slot);

    default ItemStack m_8020_(int slot) {
        return getItem(slot);
    }

    ItemStack removeItem(int slot, int amount);

    ItemStack removeItemNoUpdate(int slot);

    void setItem(int slot, ItemStack stack);

    default void m_6836_(int slot, ItemStack stack) {
        setItem(slot, stack);
    }

    default int getMaxStackSize() {
        return LARGE_MAX_STACK_SIZE;
    }

    void setChanged();

    default void m_6596_() {
        setChanged();
    }

    boolean stillValid(Player player);

    default void startOpen(Player player) {
    }

    default void stopOpen(Player player) {
    }

    default boolean canPlaceItem(int slot, ItemStack stack) {
        return true;
    }

    void clearContent();

    default int countItem(Item item) {
        int count = 0;
        for (int i = 0; i < getContainerSize(); i++) {
            ItemStack stack = getItem(i);
            if (stack.getItem() == item) count += stack.getCount();
        }
        return count;
    }

    default boolean hasAnyOf(Set<Item> items) {
        for (int i = 0; i < getContainerSize(); i++) {
            ItemStack stack = getItem(i);
            if (items.contains(stack.getItem()) && stack.getCount() > 0) return true;
        }
        return false;
    }
}
