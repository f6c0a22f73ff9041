// Stand-in for the host (Minecraft 1.20.1): an axe (no block conversion happens on use).
package net.minecraft.world.item;

public class AxeItem extends DiggerItem {
    public AxeItem(Tier tier, float attackDamageModifier, float attackSpeedModifier, Item.Properties properties) {
        super((float) attackDamageModifier, attackSpeedModifier, tier, mineable("axe"), properties);
    }
}
