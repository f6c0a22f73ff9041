// Stand-in for the host (Minecraft 1.20.1): a loot condition that passes with a fixed chance.
package net.minecraft.world.level.storage.loot.predicates;

import net.minecraft.util.RandomSource;

public class LootItemRandomChanceCondition implements LootItemCondition {
    final float probability;

    LootItemRandomChanceCondition(float probability) {
        this.probability = probability;
    }

    public float getProbability() {
        return probability;
    }

    /**
     * Takes a RandomSource directly, where the game's condition tests a LootContext using its
     * random.
     */
    public boolean test(RandomSource random) {
        return random.nextFloat() < probability;
    }

    public static LootItemCondition.Builder randomChance(float probability) {
        return () -> new LootItemRandomChanceCondition(probability);
    }

    public static LootItemCondition.Builder m_81927_(float probability) {
        return randomChance(probability);
    }

    @Override
    public String toString() {
        return "RandomChance{" + probability + "}";
    }
}
