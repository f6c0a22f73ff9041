// Stand-in for the host (Minecraft 1.20.1): a shovel (no block conversion happens on use).
package net.minecraft.world.item;

public class ShovelItem extends DiggerItem {
    public ShovelItem(Tier tier, float attackDamageModifier, float attackSpeedModifier, Item.Properties properties) {
        super((float) attackDamageModifier, attackSpeedModifier, tier, mineable("shovel"), properties);
    }
}
