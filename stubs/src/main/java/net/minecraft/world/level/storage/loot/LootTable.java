// Stand-in for the host (Minecraft 1.20.1 / Forge 47): a loot table as a list of pools; fill rolls their item entries.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.entries.LootPoolEntryContainer;

public class LootTable {
    public static final LootTable EMPTY = new LootTable(List.of());

    private final List<LootPool> pools;

    public LootTable(List<LootPool> pools) {
        this.pools = new ArrayList<>(pools);
    }

    public static Builder lootTable() {
        return new Builder();
    }

    public List<LootPool> getPools() {
        return pools;
    }

    /** Rolls each pool (its rolls count of one weighted item entry each) into the first empty slots; no conditions or functions. */
    public void fill(List<ItemStack> slots, RandomSource random) {
        for (LootPool pool : pools) {
            List<LootItem> items = new ArrayList<>();
            int total = 0;
            for (LootPoolEntryContainer entry : pool.getEntries()) {
                if (entry instanceof LootItem item) {
                    items.add(item);
                    total += item.getWeight();
                }
            }
            for (int roll = pool.getRolls().getInt(random); roll > 0 && total > 0; roll--) {
                int pick = random.nextInt(total);
                for (LootItem item : items) {
                    if ((pick -= item.getWeight()) >= 0) continue;
                    for (int slot = 0; slot < slots.size(); slot++) {
                        if (!slots.get(slot).isEmpty()) continue;
                        slots.set(slot, new ItemStack(item.getItem()));
                        break;
                    }
                    break;
                }
            }
        }
    }

    /** Forge: the pool of that name, or null. */
    public LootPool getPool(String name) {
        for (LootPool pool : pools) if (name.equals(pool.getName())) return pool;
        return null;
    }

    /** Forge: adds a pool; a named pool may appear only once. */
    public void addPool(LootPool pool) {
        if (pool.getName() != null && getPool(pool.getName()) != null) {
            throw new RuntimeException("Attempted to add a duplicate pool to loot table: " + pool.getName());
        }
        pools.add(pool);
    }

    @Override
    public String toString() {
        return "LootTable{pools=" + pools + "}";
    }

    public static class Builder {
        private final List<LootPool> pools = new ArrayList<>();

        public LootTable build() {
            return new LootTable(pools);
        }
    }
}
