// Stand-in for the host (Minecraft 1.20.1): a loot entry giving one kind of stack, with weight and functions.
package net.minecraft.world.level.storage.loot.entries;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

public abstract class LootPoolSingletonContainer extends LootPoolEntryContainer {
    protected final int weight;
    protected final int quality;
    protected final List<LootItemFunction> functions;

    protected LootPoolSingletonContainer(int weight, int quality, List<LootItemCondition> conditions, List<LootItemFunction> functions) {
        super(conditions);
        this.weight = weight;
        this.quality = quality;
        this.functions = List.copyOf(functions);
    }

    public int getWeight() {
        return weight;
    }

    public List<LootItemFunction> getFunctions() {
        return functions;
    }

    public abstract static class Builder extends LootPoolEntryContainer.Builder {
        protected int weight = 1;
        /**
         * Nothing here sets quality, so it stays 0 and getWeight ignores luck; the game's builder
         * has setQuality and weighs an entry as max(floor(weight + quality × luck), 0).
         */
        protected int quality;
        protected final List<LootItemFunction> functions = new ArrayList<>();

        public Builder setWeight(int weight) {
            this.weight = weight;
            return this;
        }

        public Builder m_79707_(int weight) {
            return setWeight(weight);
        }

        public Builder apply(LootItemFunction.Builder function) {
            functions.add(function.build());
            return this;
        }

        public Builder m_79078_(LootItemFunction.Builder function) {
            return apply(function);
        }

        @Override
        public Builder when(LootItemCondition.Builder condition) {
            super.when(condition);
            return this;
        }

        @Override
        public Builder m_79080_(LootItemCondition.Builder condition) {
            return when(condition);
        }
    }
}
