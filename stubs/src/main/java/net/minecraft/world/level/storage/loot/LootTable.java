// Stand-in for the host (Minecraft 1.20.1 / Forge 47): a loot table as a list of pools (no rolls happen).
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;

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
