// Stand-in for the host (Minecraft 1.20.1): a loot function that may carry conditions.
package net.minecraft.world.level.storage.loot.functions;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

/**
 * Conditions are stored but never tested: SetNbtFunction.apply runs regardless, whereas the game's
 * function leaves the stack unchanged when a condition fails.
 */
public abstract class LootItemConditionalFunction implements LootItemFunction {
    protected final List<LootItemCondition> predicates;

    protected LootItemConditionalFunction(List<LootItemCondition> predicates) {
        this.predicates = List.copyOf(predicates);
    }

    public List<LootItemCondition> getConditions() {
        return predicates;
    }

    public static Builder simpleBuilder(Function<List<LootItemCondition>, LootItemFunction> constructor) {
        return new Builder(constructor);
    }

    public static class Builder implements LootItemFunction.Builder {
        private final List<LootItemCondition> conditions = new ArrayList<>();
        private final Function<List<LootItemCondition>, LootItemFunction> constructor;

        public Builder(Function<List<LootItemCondition>, LootItemFunction> constructor) {
            this.constructor = constructor;
        }

        public Builder when(LootItemCondition.Builder condition) {
            conditions.add(condition.build());
            return this;
        }

        public Builder m_79080_(LootItemCondition.Builder condition) {
            return when(condition);
        }

        @Override
        public LootItemFunction build() {
            return constructor.apply(conditions);
        }
    }
}
