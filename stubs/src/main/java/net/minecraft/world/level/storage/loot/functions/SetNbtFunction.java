// Stand-in for the host (Minecraft 1.20.1): a loot function that merges a tag into the rolled stack.
package net.minecraft.world.level.storage.loot.functions;

import java.util.List;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

public class SetNbtFunction extends LootItemConditionalFunction {
    final CompoundTag tag;

    SetNbtFunction(List<LootItemCondition> conditions, CompoundTag tag) {
        super(conditions);
        this.tag = tag;
    }

    public CompoundTag getTag() {
        return tag;
    }

    /**
     * Merges even where a condition would fail, since this stub tests none; the game's function
     * checks them first.
     */
    @Override
    public ItemStack apply(ItemStack stack) {
        stack.getOrCreateTag().merge(tag);
        return stack;
    }

    public static LootItemConditionalFunction.Builder setTag(CompoundTag tag) {
        return simpleBuilder(conditions -> new SetNbtFunction(conditions, tag));
    }

    public static LootItemConditionalFunction.Builder m_81187_(CompoundTag tag) {
        return setTag(tag);
    }
}
