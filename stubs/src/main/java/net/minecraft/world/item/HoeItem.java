// Stand-in for the host (Minecraft 1.20.1): a hoe (no block conversion happens on use).
package net.minecraft.world.item;

public class HoeItem extends DiggerItem {
    public HoeItem(Tier tier, int attackDamageModifier, float attackSpeedModifier, Item.Properties properties) {
        super((float) attackDamageModifier, attackSpeedModifier, tier, mineable("hoe"), properties);
    }
}
