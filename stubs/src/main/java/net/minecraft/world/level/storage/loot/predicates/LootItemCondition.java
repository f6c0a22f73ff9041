// Stand-in for the host (Minecraft 1.20.1): a condition on a loot roll (kept as data).
package net.minecraft.world.level.storage.loot.predicates;

public interface LootItemCondition {
    @FunctionalInterface
    interface Builder {
        LootItemCondition build();
    }
}
