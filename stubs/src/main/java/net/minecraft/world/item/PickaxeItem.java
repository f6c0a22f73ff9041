// Stand-in for the host (Minecraft 1.20.1): a pickaxe (no block conversion happens on use).
package net.minecraft.world.item;

public class PickaxeItem extends DiggerItem {
    public PickaxeItem(Tier tier, int attackDamageModifier, float attackSpeedModifier, Item.Properties properties) {
        super((float) attackDamageModifier, attackSpeedModifier, tier, mineable("pickaxe"), properties);
    }
}
