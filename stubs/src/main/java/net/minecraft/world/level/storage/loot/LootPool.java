// Stand-in for the host (Minecraft 1.20.1 / Forge 47): a pool of a loot table (rolls, entries, conditions).
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.level.storage.loot.entries.LootPoolEntryContainer;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraft.world.level.storage.loot.providers.number.NumberProvider;

/**
 * Conditions and functions are kept as data only: nothing in these stubs tests or applies them,
 * whereas in the game a pool whose conditions fail adds nothing.
 */
public class LootPool {
    private final String name;
    private final List<LootPoolEntryContainer> entries;
    private final List<LootItemCondition> conditions;
    private final List<LootItemFunction> functions;
    private NumberProvider rolls;
    private NumberProvider bonusRolls;

    LootPool(String name, List<LootPoolEntryContainer> entries, List<LootItemCondition> conditions,
             List<LootItemFunction> functions, NumberProvider rolls, NumberProvider bonusRolls) {
        this.name = name;
        this.entries = List.copyOf(entries);
        this.conditions = List.copyOf(conditions);
        this.functions = List.copyOf(functions);
        this.rolls = rolls;
        this.bonusRolls = bonusRolls;
    }

    public static Builder lootPool() {
        return new Builder();
    }

    public static Builder m_79043_() {
        return lootPool();
    }

    /** Forge: the pool's name (null for unnamed pools). */
    public String getName() {
        return name;
    }

    public List<LootPoolEntryContainer> getEntries() {
        return entries;
    }

    public List<LootItemCondition> getConditions() {
        return conditions;
    }

    public List<LootItemFunction> getFunctions() {
        return functions;
    }

    public NumberProvider getRolls() {
        return rolls;
    }

    /**
     * Replaces the rolls with no check; Forge's pool throws here once it has been frozen after
     * loading, which never happens in this stub.
     */
    public void setRolls(NumberProvider rolls) {
        this.rolls = rolls;
    }

    public void setBonusRolls(NumberProvider bonusRolls) {
        this.bonusRolls = bonusRolls;
    }

    @Override
    public String toString() {
        return "LootPool{" + name + ", rolls=" + rolls + ", entries=" + entries + "}";
    }

    public static class Builder {
        private final List<LootPoolEntryContainer> entries = new ArrayList<>();
        private final List<LootItemCondition> conditions = new ArrayList<>();
        private final List<LootItemFunction> functions = new ArrayList<>();
        private NumberProvider rolls = ConstantValue.exactly(1.0F);
        private NumberProvider bonusRolls = ConstantValue.exactly(0.0F);
        private String name;

        public Builder setRolls(NumberProvider rolls) {
            this.rolls = rolls;
            return this;
        }

        public Builder m_165133_(NumberProvider rolls) {
            return setRolls(rolls);
        }

        public Builder setBonusRolls(NumberProvider bonusRolls) {
            this.bonusRolls = bonusRolls;
            return this;
        }

        public Builder add(LootPoolEntryContainer.Builder entry) {
            entries.add(entry.build());
            return this;
        }

        public Builder m_79076_(LootPoolEntryContainer.Builder entry) {
            return add(entry);
        }

        public Builder when(LootItemCondition.Builder condition) {
            conditions.add(condition.build());
            return this;
        }

        public Builder m_79080_(LootItemCondition.Builder condition) {
            return when(condition);
        }

        public Builder apply(LootItemFunction.Builder function) {
            functions.add(function.build());
            return this;
        }

        public Builder m_79078_(LootItemFunction.Builder function) {
            return apply(function);
        }

        /** Forge: names the pool so it can be found in its table. */
        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public LootPool build() {
            return new LootPool(name, entries, conditions, functions, rolls, bonusRolls);
        }

        public LootPool m_79082_() {
            return build();
        }
    }
}
