// Stand-in for the host (Minecraft 1.20.1): a player's inventory (36 main slots, 4 armour, 1 off-hand).
package net.minecraft.world.entity.player;

import java.util.List;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public static final int INVENTORY_SIZE = 36;
    public static final int SELECTION_SIZE = 9;
    public static final int SLOT_OFFHAND = 40;
    public final NonNullList<ItemStack> items = NonNullList.withSize(INVENTORY_SIZE, ItemStack.EMPTY);
    public final NonNullList<ItemStack> armor = NonNullList.withSize(4, ItemStack.EMPTY);
    public final NonNullList<ItemStack> offhand = NonNullList.withSize(1, ItemStack.EMPTY);
    public final NonNullList<ItemStack> f_35974_ = items;
    public final NonNullList<ItemStack> f_35975_ = armor;
    private final List<NonNullList<ItemStack>> compartments = List.of(items, armor, offhand);
    public int f_35977_;
    public final Player player;
    private int timesChanged;

    public Inventory(Player player) {
        this.player = player;
    }

    public ItemStack getSelected() {
        return isHotbarSlot(f_35977_) ? items.get(f_35977_) : ItemStack.EMPTY;
    }

    public ItemStack m_36056_() {
        return getSelected();
    }

    public static boolean isHotbarSlot(int slot) {
        return slot >= 0 && slot < SELECTION_SIZE;
    }

    private boolean hasRemainingSpaceForItem(ItemStack existing, ItemStack stack) {
        return !existing.isEmpty() && ItemStack.isSameItemSameTags(existing, stack) && existing.isStackable()
                && existing.getCount() < existing.getMaxStackSize() && existing.getCount() < getMaxStackSize();
    }

    public int getFreeSlot() {
        for (int i = 0; i < items.size(); i++) if (items.get(i).isEmpty()) return i;
        return -1;
    }

    public int getSlotWithRemainingSpace(ItemStack stack) {
        if (hasRemainingSpaceForItem(getItem(f_35977_), stack)) return f_35977_;
        if (hasRemainingSpaceForItem(getItem(SLOT_OFFHAND), stack)) return SLOT_OFFHAND;
        for (int i = 0; i < items.size(); i++) if (hasRemainingSpaceForItem(items.get(i), stack)) return i;
        return -1;
    }

    /** Puts the stack into the inventory (merging into stacks first); what fits is taken from the stack. */
    public boolean add(ItemStack stack) {
        return add(-1, stack);
    }

    public boolean m_36054_(ItemStack stack) {
        return add(stack);
    }

    public boolean add(int slot, ItemStack stack) {
        if (stack.isEmpty()) return false;
        if (stack.isDamaged()) {
            if (slot == -1) slot = getFreeSlot();
            // When no free slot is found, the game empties the stack and returns true for a
            // creative player, and it gives a placed stack a pop animation; neither happens here.
            if (slot < 0) return false;
            items.set(slot, stack.copyAndClear());
            return true;
        }
        int before;
        do {
            before = stack.getCount();
            if (slot == -1) stack.setCount(addResource(stack));
            else stack.setCount(addResource(slot, stack));
        } while (!stack.isEmpty() && stack.getCount() < before);
        // The game empties a stack that could not be placed at all and returns true when the
        // player builds instantly (creative); here such a stack is kept and false is returned.
        return stack.getCount() < before || stack.isEmpty();
    }

    private int addResource(ItemStack stack) {
        int slot = getSlotWithRemainingSpace(stack);
        if (slot == -1) slot = getFreeSlot();
        return slot == -1 ? stack.getCount() : addResource(slot, stack);
    }

    private int addResource(int slot, ItemStack stack) {
        int count = stack.getCount();
        ItemStack existing = getItem(slot);
        if (existing.isEmpty()) {
            existing = stack.copyWithCount(0);
            setItem(slot, existing);
        }
        int room = Math.min(existing.getMaxStackSize(), getMaxStackSize()) - existing.getCount();
        int moved = Math.min(count, room);
        if (moved <= 0) return count;
        // Unlike the game, the grown stack gets no pop animation.
        existing.grow(moved);
        return count - moved;
    }

    /** Adds the stack, dropping what does not fit at the player's feet. */
    public void placeItemBackInInventory(ItemStack stack) {
        add(stack);
        if (!stack.isEmpty()) player.drop(stack, false);
    }

    public void m_150079_(ItemStack stack) {
        placeItemBackInInventory(stack);
    }

    private NonNullList<ItemStack> compartmentOf(int slot) {
        for (NonNullList<ItemStack> list : compartments) {
            if (slot < list.size()) return list;
            slot -= list.size();
        }
        return null;
    }

    private int indexIn(int slot) {
        for (NonNullList<ItemStack> list : compartments) {
            if (slot < list.size()) return slot;
            slot -= list.size();
        }
        return -1;
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        NonNullList<ItemStack> list = compartmentOf(slot);
        int index = indexIn(slot);
        if (list == null || list.get(index).isEmpty()) return ItemStack.EMPTY;
        ItemStack taken = list.get(index).split(amount);
        if (list.get(index).isEmpty()) list.set(index, ItemStack.EMPTY);
        setChanged();
        return taken;
    }

    public void removeItem(ItemStack stack) {
        for (NonNullList<ItemStack> list : compartments) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) == stack) {
                    list.set(i, ItemStack.EMPTY);
                    return;
                }
            }
        }
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        NonNullList<ItemStack> list = compartmentOf(slot);
        int index = indexIn(slot);
        if (list == null || list.get(index).isEmpty()) return ItemStack.EMPTY;
        ItemStack stack = list.get(index);
        list.set(index, ItemStack.EMPTY);
        return stack;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        NonNullList<ItemStack> list = compartmentOf(slot);
        // A null stack becomes EMPTY here, where the game's NonNullList would throw.
        if (list != null) list.set(indexIn(slot), stack == null ? ItemStack.EMPTY : stack);
    }

    @Override
    public ItemStack getItem(int slot) {
        NonNullList<ItemStack> list = compartmentOf(slot);
        return list == null ? ItemStack.EMPTY : list.get(indexIn(slot));
    }

    public ItemStack getArmor(int slot) {
        return armor.get(slot);
    }

    @Override
    public int getContainerSize() {
        return items.size() + armor.size() + offhand.size();
    }

    @Override
    public boolean isEmpty() {
        for (NonNullList<ItemStack> list : compartments) {
            for (ItemStack stack : list) if (!stack.isEmpty()) return false;
        }
        return true;
    }

    public boolean contains(ItemStack stack) {
        for (NonNullList<ItemStack> list : compartments) {
            for (ItemStack s : list) if (!s.isEmpty() && ItemStack.isSameItemSameTags(s, stack)) return true;
        }
        return false;
    }

    public Component getName() {
        return Component.translatable("container.inventory");
    }

    @Override
    public void setChanged() {
        timesChanged++;
    }

    @Override
    public boolean stillValid(Player player) {
        return !this.player.isRemoved() && player.distanceToSqr(this.player) <= 64.0;
    }

    @Override
    public void clearContent() {
        for (NonNullList<ItemStack> list : compartments) list.clear();
    }

    public ListTag save(ListTag list) {
        for (int i = 0; i < items.size(); i++) saveSlot(list, i, items.get(i));
        for (int i = 0; i < armor.size(); i++) saveSlot(list, i + 100, armor.get(i));
        for (int i = 0; i < offhand.size(); i++) saveSlot(list, i + 150, offhand.get(i));
        return list;
    }

    private static void saveSlot(ListTag list, int slot, ItemStack stack) {
        if (stack.isEmpty()) return;
        CompoundTag tag = new CompoundTag();
        tag.putByte("Slot", (byte) slot);
        stack.save(tag);
        list.add(tag);
    }

    public void load(ListTag list) {
        clearContent();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.getCompound(i);
            int slot = tag.getByte("Slot") & 255;
            ItemStack stack = ItemStack.of(tag);
            if (stack.isEmpty()) continue;
            if (slot < items.size()) items.set(slot, stack);
            else if (slot >= 100 && slot < armor.size() + 100) armor.set(slot - 100, stack);
            else if (slot >= 150 && slot < offhand.size() + 150) offhand.set(slot - 150, stack);
        }
    }
}
