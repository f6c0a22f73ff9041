// Stand-in for the host (Minecraft 1.20.1): a loot entry that gives an item.
package net.minecraft.world.level.storage.loot.entries;

import java.util.List;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

/**
 * Only records the item; unlike the game's entry it never makes a stack, and LootTable.fill here
 * ignores its functions.
 */
public class LootItem extends LootPoolSingletonContainer {
    final Item item;

    LootItem(Item item, int weight, int quality, List<LootItemCondition> conditions, List<LootItemFunction> functions) {
        super(weight, quality, conditions, functions);
        this.item = item;
    }

    public Item getItem() {
        return item;
    }

    public static LootPoolSingletonContainer.Builder lootTableItem(ItemLike item) {
        Item resolved = item.asItem();
        return new LootPoolSingletonContainer.Builder() {
            @Override
            public LootPoolEntryContainer build() {
                return new LootItem(resolved, weight, quality, conditions, functions);
            }
        };
    }

    public static LootPoolSingletonContainer.Builder m_79579_(ItemLike item) {
        return lootTableItem(item);
    }

    @Override
    public String toString() {
        return "LootItem{" + item + ", weight=" + weight + "}";
    }
}
