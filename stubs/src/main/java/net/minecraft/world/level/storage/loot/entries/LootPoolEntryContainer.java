// Stand-in for the host (Minecraft 1.20.1): one entry of a loot pool (kept as data).
package net.minecraft.world.level.storage.loot.entries;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

/**
 * Conditions are stored only; nothing tests them, while the game's entry is skipped when one
 * fails.
 */
public abstract class LootPoolEntryContainer {
    protected final List<LootItemCondition> conditions;

    protected LootPoolEntryContainer(List<LootItemCondition> conditions) {
        this.conditions = List.copyOf(conditions);
    }

    public List<LootItemCondition> getConditions() {
        return conditions;
    }

    public abstract static class Builder {
        protected final List<LootItemCondition> conditions = new ArrayList<>();

        public Builder when(LootItemCondition.Builder condition) {
            conditions.add(condition.build());
            return this;
        }

        public Builder m_79080_(LootItemCondition.Builder condition) {
            return when(condition);
        }

        public abstract LootPoolEntryContainer build();
    }
}
