// Stand-in for the host (Minecraft 1.20.1): a container block entity that may hold a loot table, rolled into it on first access.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootTable;

public abstract class RandomizableContainerBlockEntity extends BlockEntity implements Container {
    public static final String LOOT_TABLE_TAG = "LootTable";
    public static final String LOOT_TABLE_SEED_TAG = "LootTableSeed";

    protected ResourceLocation lootTable;
    protected long lootTableSeed;

    protected RandomizableContainerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /** The slots of the container. */
    protected abstract NonNullList<ItemStack> getItems();

    protected abstract void setItems(NonNullList<ItemStack> items);

    /** Sets the loot table rolled when the container is first accessed. */
    public void setLootTable(ResourceLocation lootTable, long seed) {
        this.lootTable = lootTable;
        this.lootTableSeed = seed;
    }

    public void m_59626_(ResourceLocation lootTable, long seed) {
        setLootTable(lootTable, seed);
    }

    /** Rolls the loot table into the slots once, on a server level, and forgets it. */
    public void unpackLootTable(Player player) {
        if (lootTable == null || !(level instanceof ServerLevel server)) return;
        LootTable table = server.getServer().getLootData().getLootTable(lootTable);
        lootTable = null;
        // The player is ignored and seed 0 still fixes the random; Minecraft adds the player's
        // luck and takes the level's random for seed 0.
        table.fill(getItems(), RandomSource.create(lootTableSeed));
        setChanged();
    }

    public ResourceLocation getLootTable() {
        return lootTable;
    }

    protected boolean tryLoadLootTable(CompoundTag tag) {
        if (tag.contains(LOOT_TABLE_TAG, 8)) {
            this.lootTable = new ResourceLocation(tag.getString(LOOT_TABLE_TAG));
            this.lootTableSeed = tag.getLong(LOOT_TABLE_SEED_TAG);
            return true;
        }
        return false;
    }

    protected boolean trySaveLootTable(CompoundTag tag) {
        if (lootTable == null) return false;
        tag.putString(LOOT_TABLE_TAG, lootTable.toString());
        if (lootTableSeed != 0L) tag.putLong(LOOT_TABLE_SEED_TAG, lootTableSeed);
        return true;
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        NonNullList<ItemStack> items = NonNullList.withSize(getContainerSize(), ItemStack.EMPTY);
        if (!tryLoadLootTable(tag)) {
            ListTag list = tag.getList("Items", 10);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag entry = list.getCompound(i);
                int slot = entry.getByte("Slot") & 255;
                if (slot < items.size()) items.set(slot, ItemStack.of(entry));
            }
        }
        setItems(items);
    }

    @Override
    public void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        if (!trySaveLootTable(tag)) {
            ListTag list = new ListTag();
            NonNullList<ItemStack> items = getItems();
            for (int i = 0; i < items.size(); i++) {
                ItemStack stack = items.get(i);
                if (!stack.isEmpty()) {
                    CompoundTag entry = new CompoundTag();
                    entry.putByte("Slot", (byte) i);
                    stack.save(entry);
                    list.add(entry);
                }
            }
            tag.put("Items", list);
        }
    }

    public int getContainerSize() {
        return getItems().size();
    }

    public int m_6643_() {
        return getContainerSize();
    }

    public boolean isEmpty() {
        unpackLootTable(null);
        for (ItemStack stack : getItems()) if (!stack.isEmpty()) return false;
        return true;
    }

    public ItemStack getItem(int slot) {
        unpackLootTable(null);
        // An out-of-range slot gives an empty stack here; Minecraft throws.
        return slot >= 0 && slot < getItems().size() ? getItems().get(slot) : ItemStack.EMPTY;
    }

    public ItemStack m_8020_(int slot) {
        return getItem(slot);
    }

    public ItemStack removeItem(int slot, int amount) {
        ItemStack stack = getItem(slot);
        if (stack.isEmpty() || amount <= 0) return ItemStack.EMPTY;
        ItemStack taken = stack.split(amount);
        setChanged();
        return taken;
    }

    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack stack = getItem(slot);
        if (slot >= 0 && slot < getItems().size()) getItems().set(slot, ItemStack.EMPTY);
        return stack;
    }

    public void setItem(int slot, ItemStack stack) {
        unpackLootTable(null);
        // Out-of-range slots are ignored and counts are not cut to the stack limit; Minecraft
        // throws and trims instead.
        if (slot < 0 || slot >= getItems().size()) return;
        getItems().set(slot, stack);
        setChanged();
    }

    public void m_6836_(int slot, ItemStack stack) {
        setItem(slot, stack);
    }

    public boolean stillValid(Player player) {
        // Always true; Minecraft checks the block entity is still there and the player within
        // reach.
        return true;
    }

    public void clearContent() {
        NonNullList<ItemStack> items = getItems();
        for (int i = 0; i < items.size(); i++) items.set(i, ItemStack.EMPTY);
    }
}
